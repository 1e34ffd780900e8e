/*
 * Handles the timeline's pointer input. When two or more pointers are pressed, it treats them as a
 * pinch and passes the ratio of their spans to handlePinch. When one pointer is pressed, it treats
 * the horizontal drag as a scroll and sends each delta through a channel to a child coroutine that
 * applies it to scrollState. Each gesture reports onScrollStart at most once, on the first
 * horizontal movement. It reports onScrollEnd after every pointer lifts, and only if a start was
 * reported.
 */
package com.jalvomex.editor.slideshow.songs.record.album.ui.videoedit.videotimelineviewcontroller.timelineviewcontroller.timelineview.videoeditfortimelineotherview

import androidx.compose.foundation.gestures.awaitEachGesture
import androidx.compose.foundation.gestures.awaitFirstDown
import androidx.compose.foundation.gestures.scrollBy
import androidx.compose.ui.input.pointer.PointerInputScope

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.launch

class TimelineGestureBlock(
    private val pointerInput: PointerInputScope,
    private val scrollState: TimelineScrollState,
    private val handlePinch: (Float) -> Unit,
    private val scrollEnabled: Boolean,
    private val onScrollStart: () -> Unit,
    private val onScrollEnd: () -> Unit
) {
    /**
     * Nothing closes the channel, so the launched scroll consumer keeps running until this scope
     * is cancelled.
     */
    suspend fun CoroutineScope.invoke() {
        // CONFLATED keeps only the newest delta, so deltas sent while scrollBy is still running
        // replace each other and are not summed. trySend does not block the pointer loop.
        val scrollDeltaChannel = Channel<Float>(Channel.CONFLATED)
        launch {
            for (delta in scrollDeltaChannel) {
                scrollState.scrollBy(delta)
            }
        }

        with(pointerInput) {
            awaitEachGesture {
                awaitFirstDown(requireUnconsumed = false)
                var lastSingleX = Float.NaN
                var pinchLastSpan = -1f
                var isScrollActive = false
                do {
                    val event = awaitPointerEvent()
                    val pressed = event.changes.filter { it.pressed }
                    if (pressed.size >= 2) {
                        val a = pressed[0].position
                        val b = pressed[1].position
                        val span = (a - b).getDistance()
                        // Skips the first two-pointer event, where the span is still -1. For
                        // example, a span of 300 after 200 gives a scale of 1.5.
                        if (pinchLastSpan > 0 && span > 0) {
                            val scale = span / pinchLastSpan
                            if (scale != 1f && scale > 0) {
                                handlePinch(scale)
                            }
                        }
                        event.changes.forEach { it.consume() }
                        pinchLastSpan = span
                        // Resets the single-pointer baseline so that lifting one finger after a
                        // pinch does not turn the position jump into a scroll.
                        lastSingleX = Float.NaN
                    } else if (pressed.size == 1 && scrollEnabled) {
                        val change = pressed[0]
                        // Sự kiện đã bị vùng con tiêu thụ — chỉ báo bắt đầu cuộn, không gửi delta.
                        if (change.isConsumed) {
                            if (!isScrollActive && change.position.x - change.previousPosition.x != 0f) {
                                onScrollStart()
                                isScrollActive = true
                            }
                            continue
                        }
                        val x = change.position.x
                        if (!lastSingleX.isNaN()) {
                            val deltaX = x - lastSingleX
                            if (deltaX != 0f) {
                                if (!isScrollActive) {
                                    onScrollStart()
                                    isScrollActive = true
                                }
                                // Negated, so dragging right by 10 px calls scrollBy with -10.
                                scrollDeltaChannel.trySend(-deltaX)
                                change.consume()
                            }
                        }
                        lastSingleX = x
                    }
                } while (event.changes.any { it.pressed })
                if (isScrollActive) {
                    onScrollEnd()
                }
            }
        }
    }
}
