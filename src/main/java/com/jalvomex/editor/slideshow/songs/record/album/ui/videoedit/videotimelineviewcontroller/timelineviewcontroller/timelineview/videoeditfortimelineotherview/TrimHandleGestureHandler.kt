package com.jalvomex.editor.slideshow.songs.record.album.ui.videoedit.videotimelineviewcontroller.timelineviewcontroller.timelineview.videoeditfortimelineotherview

import androidx.compose.foundation.gestures.awaitEachGesture
import androidx.compose.foundation.gestures.awaitFirstDown
import androidx.compose.runtime.MutableFloatState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.input.pointer.PointerInputEventHandler
import androidx.compose.ui.input.pointer.PointerInputScope
import androidx.compose.ui.unit.dp

import kotlin.jvm.internal.Ref

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

/**
 * Custom [PointerInputEventHandler] that uses raw touch slop for trim handle drags.
 *
 * A drag starts once the accumulated movement exceeds the raw `viewConfiguration.touchSlop`;
 * a release before that counts as a click on the handle.
 *
 * It tracks pointer movements directly via `awaitPointerEvent()`, accumulating
 * `position - previousPosition` of the tracked pointer.
 */
internal class TrimHandleGestureHandler(
    private val onTrimHandleClick: (isLeft: Boolean) -> Unit,
    private val onTrimDragEnd: (isLeft: Boolean) -> Unit,
    private val onTrimDragStart: (isLeft: Boolean) -> Unit,
    private val densityVal: Float,
    private val perSecondDp: Float,
    private val prevClipTrackOut: Float?,
    private val onTrimCollision: () -> Unit,
    private val onTrimDragging: (trackIn: Float, trackOut: Float) -> Unit,
    private val scrollState: TimelineScrollState?,
    private val viewportWidthPx: Int,
    private val coroutineScope: CoroutineScope,
    private val autoScrollJobState: MutableState<Job?>,
    private val latestTrackInState: State<Float>,
    private val latestTrackOutState: State<Float>,
    private val leftHandleRootOffsetXState: MutableFloatState,
) : PointerInputEventHandler {

    /**
     * Only the left handle is driven here: every callback below receives isLeft = true.
     */
    override suspend fun PointerInputScope.invoke() {
        val touchSlop = viewConfiguration.touchSlop

        // Tracks the "live" trimIn/trimOut during a drag so that position changes from each
        // pointer event are reliably accumulated, independent of the (possibly stale) values
        // captured during recomposition. Shared with the auto-scroll jobs.
        val liveTrackIn = Ref.FloatRef()
        // Written only once a drag starts, then read and updated both here and by the running
        // auto-scroll job.
        val liveTrackOut = Ref.FloatRef()

        awaitEachGesture {
            // requireUnconsumed = false lets a touch start a gesture even if another handler
            // consumed the down; consuming it keeps parents from also reacting.
            val down = awaitFirstDown(requireUnconsumed = false)
            down.consume()

            var totalDrag = Offset.Zero
            var dragStarted = false

            // Wait for pointer-up or drag
            var event = awaitPointerEvent()
            while (true) {
                // If the tracked pointer is missing from an event, the gesture ends without a click;
                // a drag in progress stops auto-scrolling and gets its drag-end callback.
                val change = event.changes.firstOrNull { it.id == down.id }
                if (change == null) {
                    if (dragStarted) {
                        autoScrollJobState.value?.cancel()
                        autoScrollJobState.value = null
                        onTrimDragEnd(true)
                    }
                    break
                }

                if (!change.pressed) {
                    // Pointer lifted
                    change.consume()
                    if (!dragStarted) {
                        onTrimHandleClick(true)
                    } else {
                        // Stop auto-scrolling so the timeline does not keep moving after release.
                        autoScrollJobState.value?.cancel()
                        autoScrollJobState.value = null
                        onTrimDragEnd(true)
                    }
                    break
                }

                change.consume()

                // Compute position delta from raw coordinates
                val posDelta = change.position - change.previousPosition
                totalDrag += posDelta

                // Detect drag start using total accumulated movement
                if (!dragStarted && totalDrag.getDistance() > touchSlop) {
                    // Seed from the latest state at drag start so per-event deltas accumulate on
                    // current values, not ones captured at composition.
                    liveTrackIn.element = latestTrackInState.value
                    liveTrackOut.element = latestTrackOutState.value
                    dragStarted = true
                    onTrimDragStart(true)
                }

                if (dragStarted) {
                    // Pixels to seconds, e.g. 30 px at density 3 is 10 dp; at 50 dp per second
                    // that is 0.2 s.
                    val deltaSeconds = posDelta.x / densityVal / perSecondDp

                    val rawIn = liveTrackIn.element + deltaSeconds
                    // Trim-in may not reach past the previous clip's track-out plus
                    // STICKER_SPACE_DURATION, and may not go below 0 when there is no previous clip.
                    val minVal = if (prevClipTrackOut != null) prevClipTrackOut + STICKER_SPACE_DURATION else 0f
                    // Keeps at least MIN_CLIP_DURATION before track-out; maxOf stops max falling below
                    // min, which would make coerceIn throw.
                    val maxVal = maxOf(minVal, liveTrackOut.element - MIN_CLIP_DURATION)
                    val newIn = rawIn.coerceIn(minVal, maxVal)
                    liveTrackIn.element = newIn
                    // Fires on every event while the drag pushes against a limit, not once.
                    if (rawIn != newIn) onTrimCollision()
                    onTrimDragging(newIn, liveTrackOut.element)

                    // Auto-scroll check
                    val absX = leftHandleRootOffsetXState.floatValue + change.position.x
                    val edgePx = 30.dp.toPx()
                    if (scrollState != null && viewportWidthPx > 0) {
                        if (absX < edgePx) {
                            val job = autoScrollJobState.value
                            // Launch only when no job is running, so repeated moves inside the
                            // edge band do not restart the scroll.
                            if (job == null || !job.isActive) {
                                autoScrollJobState.value?.cancel()
                                autoScrollJobState.value = coroutineScope.launch {
                                    trimScrollBackward(
                                        densityVal,
                                        perSecondDp,
                                        scrollState,
                                        prevClipTrackOut,
                                        liveTrackOut,
                                        liveTrackIn,
                                        onTrimDragging,
                                    )
                                }
                            }
                        } else if (absX > viewportWidthPx - edgePx) {
                            val job = autoScrollJobState.value
                            if (job == null || !job.isActive) {
                                autoScrollJobState.value?.cancel()
                                autoScrollJobState.value = coroutineScope.launch {
                                    trimScrollForward(
                                        densityVal,
                                        perSecondDp,
                                        scrollState,
                                        prevClipTrackOut,
                                        liveTrackOut,
                                        liveTrackIn,
                                        onTrimDragging,
                                    )
                                }
                            }
                        } else {
                            // Leaving both edge bands stops auto-scrolling.
                            autoScrollJobState.value?.cancel()
                            autoScrollJobState.value = null
                        }
                    } else {
                        // Without a scroll state or a positive viewport width, auto-scroll stays
                        // off.
                        autoScrollJobState.value?.cancel()
                        autoScrollJobState.value = null
                    }
                }

                event = awaitPointerEvent()
            }
        }
    }
}
