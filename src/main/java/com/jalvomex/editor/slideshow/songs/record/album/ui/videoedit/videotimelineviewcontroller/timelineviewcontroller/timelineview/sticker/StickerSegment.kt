package com.jalvomex.editor.slideshow.songs.record.album.ui.videoedit.videotimelineviewcontroller.timelineviewcontroller.timelineview.sticker

/**
 * Segment trên timeline: [startSecond, startSecond + durationSecond].
 */
data class StickerSegment(
    val startSecond: Float,
    val durationSecond: Float,
    val type: StickerTrackType
)
