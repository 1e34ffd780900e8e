/*
 * Finishes a bottom-bar drag: it turns the accumulated offset into a target slot, reorders the
 * local video list, clears the drag state and reports any real move to the view model.
 */
package com.jalvomex.editor.slideshow.songs.record.album.ui.videoedit.albumview

import androidx.compose.runtime.MutableState
import kotlin.math.roundToInt

private class AlbumViewBottomBarDragEnd(
    private val itemStepPx: Float,
    private val viewModel: AlbumViewViewModel,
    private val draggingIndex: MutableState<Int>,
    private val localVideos: MutableState<List<SelectedVideoItem>>,
    private val dragOffsetX: MutableState<Float>,
) : () -> Unit {
    override fun invoke() {
        val from = draggingIndex.value
        if (from >= 0 && from < localVideos.value.size) {
            // Snap the drag distance to whole item steps to find the drop position.
            val steps = (dragOffsetX.value / itemStepPx).roundToInt()
            // Example: an offset of 250 px with a step of 100 px rounds to 3 steps, so from index
            // 1 in a 3-item list gives 4, which is clamped to 2.
            val to = (from + steps).coerceIn(0, localVideos.value.lastIndex)
            if (to != from) {
                val updated = localVideos.value.toMutableList()
                val moved = updated.removeAt(from)
                updated.add(to, moved)
                localVideos.value = updated
            }
            draggingIndex.value = -1
            dragOffsetX.value = 0f
            if (to != from) {
                viewModel.moveSelectedItem(from, to)
            }
        } else {
            // A dragging index of -1 or one beyond the list only clears the drag.
            draggingIndex.value = -1
            dragOffsetX.value = 0f
        }
    }
}
