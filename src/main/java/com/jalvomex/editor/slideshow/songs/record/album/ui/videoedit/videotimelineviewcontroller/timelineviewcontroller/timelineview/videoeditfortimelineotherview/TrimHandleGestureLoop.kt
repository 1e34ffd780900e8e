/*
 * Handles one pointer gesture on the out-point trim handle. A press that never moves past touch
 * slop counts as a click; moving past slop starts a drag that shifts the out point by each
 * horizontal pixel delta converted to seconds. Every drag step clamps the out point between a
 * minimum length after the in point and an upper bound. That bound is the smallest of the next
 * clip's in point minus a gap, the total duration and an optional source-length cap. Near a
 * viewport edge it launches an auto-scroll coroutine, kept in autoScrollJobDelegate so later moves
 * or the release can cancel it.
 */
package com.jalvomex.editor.slideshow.songs.record.album.ui.videoedit.videotimelineviewcontroller.timelineviewcontroller.timelineview.videoeditfortimelineotherview

import androidx.compose.foundation.gestures.awaitFirstDown
import androidx.compose.runtime.MutableFloatState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.input.pointer.AwaitPointerEventScope
import androidx.compose.ui.unit.dp
import kotlin.jvm.internal.Ref
import kotlin.math.min
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

internal class TrimHandleGestureLoop(
    private val onTrimHandleClick: (Boolean) -> Unit,
    private val onTrimDragEnd: (Boolean) -> Unit,
    private val touchSlop: Float,
    private val currentTrackIn: Ref.FloatRef,
    private val currentTrackOut: Ref.FloatRef,
    private val onTrimDragStart: (Boolean) -> Unit,
    private val densityVal: Float,
    private val perSecondDp: Float,
    private val nextClipTrackIn: Float?,
    private val totalDuration: Float,
    private val dragMaxDurationFromSource: Float?,
    private val onTrimCollision: () -> Unit,
    private val onTrimDragging: (Float, Float) -> Unit,
    private val scrollState: TimelineScrollState?,
    private val viewportWidthPx: Int,
    private val coroutineScope: CoroutineScope,
    private val autoScrollJobDelegate: MutableState<Job?>,
    private val latestTrackInDelegate: State<Float>,
    private val latestTrackOutDelegate: State<Float>,
    private val rightHandleRootOffsetXDelegate: MutableFloatState
) {
    suspend fun androidx.compose.ui.input.pointer.AwaitPointerEventScope.invoke() {
        // With requireUnconsumed = false the gesture starts even if another handler already
        // consumed the down; consuming it here marks it as taken for handlers that check.
        val down = awaitFirstDown(requireUnconsumed = false)
        down.consume()

        // totalDragOffset accumulates from the down and is used only for the slop test; once
        // isDragging is set it stays true for the rest of this gesture.
        var totalDragOffset = Offset.Zero
        var isDragging = false

        while (true) {
            val event = awaitPointerEvent()
            // The gesture ends once the first pointer's change is absent from the event; a drag in
            // progress stops auto-scrolling and gets its drag end.
            val change = event.changes.firstOrNull { it.id == down.id }
            if (change == null) {
                if (isDragging) {
                    autoScrollJobDelegate.value?.cancel()
                    autoScrollJobDelegate.value = null
                    onTrimDragEnd(false)
                }
                break
            }
            // On release, a gesture that never crossed slop is a click, while a drag cancels any
            // auto-scroll and reports its end.
            if (!change.pressed) {
                change.consume()
                if (!isDragging) onTrimHandleClick(false) else {
                    autoScrollJobDelegate.value?.cancel()
                    autoScrollJobDelegate.value = null
                    onTrimDragEnd(false)
                }
                break
            }
            // Each move is consumed so other pointer handlers see it as handled.
            change.consume()

            // Only this event's delta moves the out point, so the shift does not compound across
            // events.
            val dragOffset = change.position - change.previousPosition
            totalDragOffset += dragOffset

            // At the slop crossing the refs are seeded from the latest state, so the drag starts
            // from the current in and out points even if they changed since the last gesture. The
            // same event's delta is then applied in this pass.
            if (!isDragging && totalDragOffset.getDistance() > touchSlop) {
                currentTrackIn.element = latestTrackInDelegate.value
                currentTrackOut.element = latestTrackOutDelegate.value
                onTrimDragStart(false)
                isDragging = true
            }

            if (isDragging) {
                // E.g. a 25 px move at density 2.5 and 40 dp/s gives 25 / 2.5 / 40 = 0.25 s added
                // to the out point.
                val timeDelta = (dragOffset.x / densityVal) / perSecondDp
                val newTrackOut = currentTrackOut.element + timeDelta

                // Keep a small gap before the next clip's in point.
                val nextClipIn = nextClipTrackIn
                // With no next clip the bound is Float.MAX_VALUE, so totalDuration decides.
                val baseMaxTime = nextClipIn?.minus(STICKER_SPACE_DURATION) ?: Float.MAX_VALUE
                val actualMax = min(baseMaxTime, totalDuration)
                // The source cap, when present, limits the out point to the in point plus that
                // length.
                val durationCapMaxTime = dragMaxDurationFromSource?.let { currentTrackIn.element + it }
                val finalMaxTime = durationCapMaxTime?.let { min(actualMax, it) } ?: actualMax
                // Taking the min with finalMaxTime keeps minEnd no greater than finalMaxTime, so
                // coerceIn cannot throw when there is less room than the minimum length; in that
                // case the out point is pinned at finalMaxTime.
                val minEnd = min(
                    currentTrackIn.element + MIN_CLIP_DURATION,
                    finalMaxTime
                )
                val clampedOut = newTrackOut.coerceIn(minEnd, finalMaxTime)
                currentTrackOut.element = clampedOut
                // Fires on every move event where clamping changed the value, at either bound.
                if (newTrackOut != clampedOut) onTrimCollision()
                onTrimDragging(currentTrackIn.element, clampedOut)

                // Start auto-scrolling when the handle comes near either viewport edge.
                val currentHandleX = rightHandleRootOffsetXDelegate.floatValue + change.position.x
                val autoScrollThresholdPx = 30.dp.toPx()

                if (scrollState != null && viewportWidthPx > 0) {
                    if (currentHandleX > viewportWidthPx - autoScrollThresholdPx) {
                        // A new job starts only when none is active, so repeated moves near the
                        // edge keep the running job rather than stacking new ones.
                        if (autoScrollJobDelegate.value?.isActive != true) {
                            autoScrollJobDelegate.value?.cancel()
                            autoScrollJobDelegate.value =
                                coroutineScope.launch {
                                    // The trailing-edge scroller receives the same upper-bound
                                    // inputs used by the clamp above.
                                    autoScrollTrailingEdge(
                                        scope = this,
                                        densityVal = densityVal,
                                        perSecondDp = perSecondDp,
                                        scrollState = scrollState,
                                        nextClipTrackIn = nextClipTrackIn,
                                        totalDuration = totalDuration,
                                        dragMaxDurationFromSource = dragMaxDurationFromSource,
                                        currentTrackIn = currentTrackIn,
                                        currentTrackOut = currentTrackOut,
                                        onTrimDragging = onTrimDragging
                                    )
                                }
                        }
                    } else if (currentHandleX < autoScrollThresholdPx) {
                        if (autoScrollJobDelegate.value?.isActive != true) {
                            autoScrollJobDelegate.value?.cancel()
                            autoScrollJobDelegate.value =
                                coroutineScope.launch {
                                    // The leading-edge scroller only needs the in point, since
                                    // moving left can only hit the minimum-length floor.
                                    TrimEdgeAutoScroll(
                                        densityVal = densityVal,
                                        perSecondDp = perSecondDp,
                                        scrollState = scrollState,
                                        currentTrackIn = currentTrackIn,
                                        currentTrackOut = currentTrackOut,
                                        onTrimDragging = onTrimDragging
                                    ).invoke(this)
                                }
                        }
                    } else {
                        // Moving back away from both edges stops any auto-scroll.
                        autoScrollJobDelegate.value?.cancel()
                        autoScrollJobDelegate.value = null
                    }
                } else {
                    // Without a scroll state or a positive viewport width, auto-scroll is never
                    // started and any running job is cancelled.
                    autoScrollJobDelegate.value?.cancel()
                    autoScrollJobDelegate.value = null
                }
            }
        }
    }
}
