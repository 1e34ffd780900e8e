package com.jalvomex.editor.slideshow.songs.record.album.ui.ailab

/**
 * History date section item wrapper
 */
data class HistoryDateSection(
    val dateString: String,
    val prompts: List<HistoryPromptItem>
)
