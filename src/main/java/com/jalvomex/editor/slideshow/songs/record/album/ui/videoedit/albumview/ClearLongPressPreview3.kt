/*
 * Invoking this callback sets the given preview state to null, dismissing any long-press preview.
 */
package com.jalvomex.editor.slideshow.songs.record.album.ui.videoedit.albumview

import androidx.compose.runtime.MutableState

private class ClearLongPressPreview3(
    private val longPressPreviewItem: MutableState<VideoItem?>
) : () -> Unit {
    override fun invoke() {
        longPressPreviewItem.value = null
    }
}
