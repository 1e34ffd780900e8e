package com.jalvomex.editor.slideshow.songs.record.album.ui.videoedit.albumview

data class FrameSelectionState(
    val firstItem: VideoItem? = null,
    val lastItem: VideoItem? = null,
    val activeType: FrameType = FrameType.FIRST,
    val firstPreloadUrl: String = "",
    val lastPreloadUrl: String = ""
) {
    /**
     * A side counts as chosen when it has either an item or a non-empty preload URL.
     */
    val hasFirst get() = firstItem != null || firstPreloadUrl.isNotEmpty()
    val hasLast get() = lastItem != null || lastPreloadUrl.isNotEmpty()
    val isDone get() = hasFirst && hasLast
}
