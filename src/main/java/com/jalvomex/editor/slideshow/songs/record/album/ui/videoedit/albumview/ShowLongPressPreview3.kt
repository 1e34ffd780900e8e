/*
 * Holds one video and a preview state, and on each call makes that video the long-press preview.
 */
package com.jalvomex.editor.slideshow.songs.record.album.ui.videoedit.albumview

import androidx.compose.runtime.MutableState

private class ShowLongPressPreview3(
    private val video: VideoItem,
    private val longPressPreviewItem: MutableState<VideoItem?>
) : () -> Unit {
    override fun invoke() {
        longPressPreviewItem.value = video
    }
}
