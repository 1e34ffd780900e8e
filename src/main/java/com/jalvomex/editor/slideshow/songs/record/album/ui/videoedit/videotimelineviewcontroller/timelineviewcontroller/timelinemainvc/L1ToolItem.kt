package com.jalvomex.editor.slideshow.songs.record.album.ui.videoedit.videotimelineviewcontroller.timelineviewcontroller.timelinemainvc

/**
 * Tool item
 */
data class L1ToolItem(
    val tool: VideoEditTool,
    val iconRes: Int,
    val label: String
)
