package com.jalvomex.editor.slideshow.songs.record.album.ui.videoedit.albumview

import androidx.compose.runtime.MutableState

/** Sets the long-press preview item to the video. */
internal class ShowPreviewItem(
    private val video: VideoItem,
    private val longPressPreviewItem: MutableState<VideoItem?>,
) : () -> Unit {
    /**
     * Replaces any previous preview item, so the latest call decides which video is previewed.
     */
    override fun invoke() {
        longPressPreviewItem.value = video
    }
}
