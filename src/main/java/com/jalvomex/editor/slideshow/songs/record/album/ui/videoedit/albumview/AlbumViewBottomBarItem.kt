/*
 * Supplies the per-item content of a reorderable strip of selected videos, where tapping removes
 * an item and a long-press drag moves it. Drag state lives in two shared values: draggingIndex,
 * which is -1 when idle, and dragOffsetX, in pixels. BottomBarHapticAction starts a drag,
 * BottomBarDragChangeAction accumulates movement, and BottomBarDragEndAction turns the offset into
 * a target slot, calls moveSelectedItem and resets both values.
 */
package com.jalvomex.editor.slideshow.songs.record.album.ui.videoedit.albumview

import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.tween
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.hapticfeedback.HapticFeedback
import androidx.compose.ui.hapticfeedback.HapticFeedbackType
import kotlin.math.roundToInt

fun AlbumViewBottomBarItem(
    viewModel: AlbumViewViewModel,
    haptic: HapticFeedback,
    items: List<SelectedVideoItem>,
    localVideos: MutableState<List<SelectedVideoItem>>,
    draggingIndex: MutableState<Int>,
    dragOffsetX: MutableState<Float>,
    itemStepPx: Float
): @Composable LazyItemScope.(Int) -> Unit {
    return { idx ->
        val item = items[idx]
        val draggingIdx = draggingIndex.value
        var targetIdx = -1
        // The offset, rounded to whole steps, is added to the start index: start 1, offset 230 px
        // and step 100 px give 3, while offset -180 gives -1, which is clamped to 0. coerceIn
        // needs localVideos to hold at least one item.
        if (draggingIdx >= 0) {
            targetIdx =
                (draggingIdx + (dragOffsetX.value / itemStepPx).roundToInt())
                    .coerceIn(
                        0,
                        localVideos.value.lastIndex
                    )
        }
        // Items between the dragged item and its drop target slide one step to make room
        val shiftTarget =
            if (draggingIdx < 0 || idx == draggingIdx) 0f else when {
                // Dragging right pulls each item after the start, up to the target, back one step;
                // start 1 with target 3 moves items 2 and 3.
                targetIdx > draggingIdx && idx in (draggingIdx + 1)..targetIdx -> -itemStepPx
                // Dragging left pushes items from the target up to the start one step right; a
                // target equal to the start shifts nothing.
                targetIdx < draggingIdx && idx in targetIdx..<draggingIdx -> itemStepPx
                else -> 0f
            }
        // The shift animates over 150 ms so neighbours glide into place.
        val shift by animateFloatAsState(
            shiftTarget,
            tween(150),
            label = "shift"
        )

        SelectedThumbnail(
            video = item.video,
            vm = viewModel,
            onTap = remember(viewModel, idx) { BottomBarTapAction(viewModel, idx) },
            isDragging = idx == draggingIdx,
            dragOffsetX = if (draggingIdx >= 0) {
                // The dragged item follows the raw finger offset; when idle every item sits at 0,
                // so no leftover shift is shown.
                if (idx == draggingIdx) dragOffsetX.value else shift
            } else {
                0f
            },
            onDragStart = remember(haptic, idx) {
                BottomBarHapticAction(haptic, idx, draggingIndex, dragOffsetX)
            },
            onDragChange = remember {
                BottomBarDragChangeAction(dragOffsetX)
            },
            onDragEnd = remember(itemStepPx, viewModel) {
                BottomBarDragEndAction(
                    itemStepPx = itemStepPx,
                    viewModel = viewModel,
                    draggingIndex = draggingIndex,
                    localVideos = localVideos,
                    dragOffsetX = dragOffsetX,
                )
            }
        )
    }
}

/**
 * Removes the selected item at this position in the strip.
 */
private class BottomBarTapAction(
    private val viewModel: AlbumViewViewModel,
    private val index: Int
) : () -> Unit {
    override fun invoke() {
        viewModel.removeSelectAt(index)
    }
}

private class BottomBarHapticAction(
    private val haptic: HapticFeedback,
    private val index: Int,
    private val draggingIndex: MutableState<Int>,
    private val dragOffsetX: MutableState<Float>
) : () -> Unit {
    override fun invoke() {
        haptic.performHapticFeedback(HapticFeedbackType.LongPress)
        // The offset starts at 0 so the new drag is measured from this item's own slot.
        draggingIndex.value = index
        dragOffsetX.value = 0f
    }
}

private class BottomBarDragChangeAction(
    private val dragOffsetX: MutableState<Float>
) : (Float) -> Unit {
    override fun invoke(deltaX: Float) {
        dragOffsetX.value += deltaX
    }
}

private class BottomBarDragEndAction(
    private val itemStepPx: Float,
    private val viewModel: AlbumViewViewModel,
    private val draggingIndex: MutableState<Int>,
    private val localVideos: MutableState<List<SelectedVideoItem>>,
    private val dragOffsetX: MutableState<Float>
) : () -> Unit {
    override fun invoke() {
        val draggingIdx = draggingIndex.value
        if (draggingIdx >= 0) {
            // Uses the same rounding and clamp as the item layout, so the drop lands where the gap
            // opened.
            val target =
                (draggingIdx + (dragOffsetX.value / itemStepPx).roundToInt())
                    .coerceIn(0, localVideos.value.lastIndex)
            // A drop back onto its own slot calls moveSelectedItem with from equal to to, which ignores it.
            viewModel.moveSelectedItem(draggingIdx, target)
        }
        // Both values reset even when no drag was active, returning every item to rest.
        draggingIndex.value = -1
        dragOffsetX.value = 0f
    }
}
