/*
 * Turns horizontal drags on a speed ruler into scrolling and speed reports. Each step scrolls
 * opposite the delta and reports an interim speed with false. Ending snaps to the nearest of 40
 * ticks, 8 dp apart, and reports that tick's speed with true. A cancel reports the current speed
 * with true without snapping.
 */
package com.jalvomex.editor.slideshow.songs.record.album.ui.videoedit.videotimelineviewcontroller.timelineviewcontroller.timelineview.detial

import androidx.compose.foundation.ScrollState
import androidx.compose.foundation.gestures.detectHorizontalDragGestures
import androidx.compose.ui.input.pointer.PointerInputEventHandler
import androidx.compose.ui.input.pointer.PointerInputScope
import androidx.compose.ui.unit.Density
import androidx.compose.ui.unit.dp
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import kotlin.math.roundToInt

class RulerDragHandler(
    private val onBeginDrag: () -> Unit,
    private val density: Density,
    private val scrollState: ScrollState,
    private val scope: CoroutineScope,
    private val onSpeedChanged: (Float, Boolean) -> Unit
) : PointerInputEventHandler {
    /**
     * On drag end with 8 dp = 16 px: endOffset is 8, and scroll 100 gives offset 92. The index is
     * round(5.75) = 6, so the snap target is 104 and the speed is 0.7.
     */
    override suspend fun PointerInputScope.invoke() = detectHorizontalDragGestures(
        onDragStart = { onBeginDrag() },
        onDragEnd = {
            // Snap to the nearest tick and report the speed it stands for
            val tickSpacingPx = with(density) { 8.dp.roundToPx() }
            val endOffset = tickSpacingPx / 2
            val offset = scrollState.value - endOffset
            val exactIdx = if (offset < 0) 0
                           else (offset.toFloat() / tickSpacingPx).roundToInt().coerceIn(0, 39)
            val snapTarget = endOffset + exactIdx * tickSpacingPx
            scope.launch { scrollToSnappedPx(scrollState, snapTarget) }
            onSpeedChanged(((exactIdx + 1) * 0.1f).coerceIn(0.1f, 4.0f), true)
        },
        onDragCancel = { onSpeedChanged(scrollPxToSpeed(density, scrollState.value), true) }
    ) { change, dragAmount ->
        change.consume()
        scope.launch { dragScroll(scrollState, dragAmount) }
        onSpeedChanged(scrollPxToSpeed(density, scrollState.value), false)
    }
}
