package com.jalvomex.editor.slideshow.songs.record.album.ui.videoedit.albumview

import androidx.compose.runtime.MutableState

/**
 * Records this video as the current long-press preview item.
 */
private class ShowLongPressPreview(
    private val video: VideoItem,
    private val longPressPreviewItem: MutableState<VideoItem?>
) : () -> Unit {
    override fun invoke() {
        longPressPreviewItem.value = video
    }
}
