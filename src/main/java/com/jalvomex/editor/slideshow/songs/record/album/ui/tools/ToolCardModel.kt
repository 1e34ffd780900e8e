package com.jalvomex.editor.slideshow.songs.record.album.ui.tools

/**
 * Data model representing a single tool card item.
 *
 * @param id Unique identifier for the tool.
 * @param actionType The type of action determining image and title.
 * @param size The card height category.
 */
data class ToolCardModel(
    val id: String,
    val actionType: ToolActionType,
    val size: ToolCardSize
)
