package com.jalvomex.editor.slideshow.songs.record.album.ui.videoedit.videotimelineviewcontroller.timelineviewcontroller.timelineview.videoeditfortimelineotherview

/**
 * Content-space placement of one timeline item. The track container places the item at
 * [startContentPx] minus the current scroll offset and measures it [widthPx] wide.
 *
 * All values are whole pixel counts.
 */
data class TimelineSlot(
    /** Left edge of the block in pixels from content x = 0. */
    val startContentPx: Int,
    /** Block width in pixels. */
    val widthPx: Int,
    /** How many pixels of this block's leading edge are hidden behind the previous block. */
    val leadingClippedPx: Int,
)
