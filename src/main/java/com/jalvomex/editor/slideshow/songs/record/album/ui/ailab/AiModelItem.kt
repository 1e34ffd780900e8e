package com.jalvomex.editor.slideshow.songs.record.album.ui.ailab

/**
 * AI Model data class
 */
data class AiModelItem(
    val materialId: String,
    val name: String,
    val iconUrl: String?,
    val description: String?,
    val consumableType: String?,
    val platform: String?,
    val jsonUrl: String?,
    val isNew: Boolean = false,
    val isSelected: Boolean = false
)
