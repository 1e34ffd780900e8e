package com.jalvomex.editor.slideshow.songs.record.album.ui.videoedit.albumview

import androidx.compose.runtime.MutableState

/** Sets the long-press preview item to the video. */
internal class ShowLongPressPreview(
    private val video: VideoItem,
    private val longPressPreviewItem: MutableState<VideoItem?>,
) : () -> Unit {
    /**
     * Replaces any previous preview item, and composables reading this state recompose to show the
     * new video.
     */
    override fun invoke() {
        longPressPreviewItem.value = video
    }
}
