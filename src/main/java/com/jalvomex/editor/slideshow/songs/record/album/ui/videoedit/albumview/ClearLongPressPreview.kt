package com.jalvomex.editor.slideshow.songs.record.album.ui.videoedit.albumview

import androidx.compose.runtime.MutableState

/**
 * Null means no long-press preview item is currently set.
 */
private class ClearLongPressPreview(
    private val longPressPreviewItem: MutableState<VideoItem?>
) : () -> Unit {
    override fun invoke() {
        longPressPreviewItem.value = null
    }
}
