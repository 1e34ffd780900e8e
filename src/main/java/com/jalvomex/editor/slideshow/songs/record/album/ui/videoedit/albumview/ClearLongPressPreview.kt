/*
 * Gives callers a no-argument callback object that resets a shared preview state each time it is
 * invoked.
 */
package com.jalvomex.editor.slideshow.songs.record.album.ui.videoedit.albumview

import androidx.compose.runtime.MutableState

/** Clears the long-press preview item. */
internal class ClearLongPressPreview(
    private val longPressPreviewItem: MutableState<VideoItem?>,
) : () -> Unit {
    override fun invoke() {
        longPressPreviewItem.value = null
    }
}
