package com.jalvomex.editor.slideshow.songs.record.album.ui.videoedit.videotimelineviewcontroller.timelineviewcontroller.timelineview.detial

import androidx.compose.foundation.ScrollState
import androidx.compose.foundation.gestures.awaitEachGesture
import androidx.compose.foundation.gestures.awaitFirstDown
import androidx.compose.runtime.MutableState
import androidx.compose.ui.input.pointer.PointerEventPass
import androidx.compose.ui.input.pointer.PointerInputEventHandler
import androidx.compose.ui.input.pointer.PointerInputScope
import androidx.compose.ui.unit.Density

/**
 * Pointer-input handler that manages scroll gestures for the speed timeline.
 *
 * Fires [onScrollStart] on touch-down, and [onScrollEnd] (with the current
 * scroll position converted to dp) once all pointers are lifted — only while
 * no programmatic scroll is in progress.
 */
internal class ScrollGestureHandler(
    private val onScrollStart: () -> Unit,
    private val density: Density,
    private val onScrollEnd: (currentPx: Float) -> Unit,
    private val programmaticScrolling: MutableState<Boolean>,
    private val scrollState: ScrollState,
) : PointerInputEventHandler {

    override suspend fun PointerInputScope.invoke() {
        awaitEachGesture {
            // requireUnconsumed = false lets the start fire even when a scrollable child has
            // already consumed the down event.
            awaitFirstDown(requireUnconsumed = false)

            if (!programmaticScrolling.value) {
                onScrollStart()
            }

            // Wait for all pointers to lift, then report end-of-scroll.
            var event = awaitPointerEvent(PointerEventPass.Final)
            // The Final pass runs after the scroll container has handled the event. The loop ends
            // only once no pointer is pressed, so a multi-finger gesture reports its end only
            // once.
            while (event.changes.any { it.pressed }) {
                event = awaitPointerEvent(PointerEventPass.Final)
            }

            // Checked again because a programmatic scroll may have started during the gesture.
            if (!programmaticScrolling.value) {
                onScrollEnd(
                    with(density) { scrollState.value.toDp().value }
                )
            }
        }
    }
}
