/*
 * Holds a preview state and, on each call, clears it by assigning null to its value.
 */
package com.jalvomex.editor.slideshow.songs.record.album.ui.videoedit.albumview

import androidx.compose.runtime.MutableState

private class ClearLongPressPreview4(
    private val longPressPreviewItem: MutableState<VideoItem?>
) : () -> Unit {
    override fun invoke() {
        longPressPreviewItem.value = null
    }
}
