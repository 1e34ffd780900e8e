package com.jalvomex.editor.slideshow.songs.record.album.ui.ailab

/**
 * History prompt item data class
 */
data class HistoryPromptItem(
    val id: String,
    val text: String,
    val createdAt: Long,
    val lastUsedAt: Long,
    val usageCount: Int
)
