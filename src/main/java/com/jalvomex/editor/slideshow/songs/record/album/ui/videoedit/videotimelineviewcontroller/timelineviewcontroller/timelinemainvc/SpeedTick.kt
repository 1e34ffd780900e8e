package com.jalvomex.editor.slideshow.songs.record.album.ui.videoedit.videotimelineviewcontroller.timelineviewcontroller.timelinemainvc

/**
 * Speed panel tick data model.
 */
internal data class SpeedTick(
    val value: Float,
    val isLargeTick: Boolean,
    val isBoundary: Boolean,
    val label: String?
) {
}
