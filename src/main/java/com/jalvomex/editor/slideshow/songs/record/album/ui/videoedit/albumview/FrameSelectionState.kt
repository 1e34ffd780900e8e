/*
 * Tracks the first and last frame picks. Each counts as chosen through either an item or a
 * non-empty URL, and the selection is done only when both are chosen.
 */
package com.jalvomex.editor.slideshow.songs.record.album.ui.videoedit.albumview

data class FrameSelectionState(
    val firstItem: VideoItem? = null,
    val lastItem: VideoItem? = null,
    val activeType: FrameType = FrameType.FIRST,
    val firstUrl: String = "",
    val lastUrl: String = ""
) {
    val hasFirst get() = firstItem != null || firstUrl.isNotEmpty()
    val hasLast get() = lastItem != null || lastUrl.isNotEmpty()
    val isDone get() = hasFirst && hasLast
}
