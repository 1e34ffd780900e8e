/*
 * Adds each horizontal drag delta to the shared offset that the drag-end handler turns into steps.
 */
package com.jalvomex.editor.slideshow.songs.record.album.ui.videoedit.albumview

import androidx.compose.runtime.MutableState

private class AlbumViewBottomBarDragMove(
    private val dragOffsetX: MutableState<Float>,
) : (Float) -> Unit {
    override fun invoke(dx: Float) {
        dragOffsetX.value += dx
    }
}
