/*
 * Pairs one track type with its segments; data class equality compares both fields.
 */
package com.jalvomex.editor.slideshow.songs.record.album.ui.videoedit.videotimelineviewcontroller.timelineviewcontroller.timelineview.sticker

data class StickerTrackRow(
    val type: StickerTrackType,
    val segments: List<StickerSegment>
)
