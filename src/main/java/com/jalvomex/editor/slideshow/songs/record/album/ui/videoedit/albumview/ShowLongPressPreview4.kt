/*
 * Invoking this callback puts its bound video into the long-press preview state, replacing any
 * previous value.
 */
package com.jalvomex.editor.slideshow.songs.record.album.ui.videoedit.albumview

import androidx.compose.runtime.MutableState

private class ShowLongPressPreview4(
    private val video: VideoItem,
    private val longPressPreviewItem: MutableState<VideoItem?>
) : () -> Unit {
    override fun invoke() {
        longPressPreviewItem.value = video
    }
}
