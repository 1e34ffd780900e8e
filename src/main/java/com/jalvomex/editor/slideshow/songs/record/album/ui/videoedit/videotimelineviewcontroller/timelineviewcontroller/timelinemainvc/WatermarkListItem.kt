package com.jalvomex.editor.slideshow.songs.record.album.ui.videoedit.videotimelineviewcontroller.timelineviewcontroller.timelinemainvc

// Watermark list model
internal data class WatermarkListItem(
    val itemIndex: Int,
    val label: String,    // display name
    val iconRes: Int,     // drawable res
    val assetPath: String
)
