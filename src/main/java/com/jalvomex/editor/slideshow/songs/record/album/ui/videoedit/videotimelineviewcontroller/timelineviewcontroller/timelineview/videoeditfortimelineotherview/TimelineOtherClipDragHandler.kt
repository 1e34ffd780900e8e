/*
 * Moves a selected timeline clip with a long-press drag: horizontal motion shifts it in time,
 * vertical motion moves it between rows, and a pointer near a viewport edge starts auto-scroll.
 * Drag start saves the clip's in and out points and resets the running totals. Each drag event
 * turns pixels into seconds, keeps the clip start inside the timeline, reports only the accepted
 * shift, and counts rows. Near an edge, one auto-scroll coroutine is launched that shares the same
 * Ref holders. Drag end or cancel stops that job and resets the shared drag state.
 */
package com.jalvomex.editor.slideshow.songs.record.album.ui.videoedit.videotimelineviewcontroller.timelineviewcontroller.timelineview.videoeditfortimelineotherview

import androidx.compose.foundation.gestures.detectDragGesturesAfterLongPress
import androidx.compose.runtime.MutableFloatState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.input.pointer.PointerInputEventHandler
import androidx.compose.ui.input.pointer.PointerInputScope
import androidx.compose.ui.unit.dp
import kotlin.jvm.internal.Ref
import kotlin.math.roundToInt
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

internal class TimelineOtherClipDragHandler(
    private val isSelected: Boolean,
    private val isDragging: MutableState<Boolean>,
    private val accDeltaY: MutableFloatState,
    private val latestTrackIn: State<Float>,
    private val latestTrackOut: State<Float>,
    private val latestOnDragStart: State<() -> Unit>,
    private val dragAutoScrollJob: MutableState<Job?>,
    private val latestOnDragEnd: State<() -> Unit>,
    private val perSecondDp: Float,
    private val totalDuration: Float,
    private val scrollState: TimelineScrollState?,
    private val viewportWidthPx: Int,
    private val coroutineScope: CoroutineScope,
    private val latestOnDragHorizontal: State<(Float) -> Unit>,
    private val latestOnDragVerticalPx: State<(Float) -> Unit>,
    private val latestOnDragVertical: State<(Int) -> Unit>,
    private val clipBodyRootOffsetX: MutableFloatState,
) : PointerInputEventHandler {

    override suspend fun PointerInputScope.invoke() {
        // Unselected clips install no gesture detector, so they cannot be dragged.
        if (!isSelected) return
        // Row height in pixels at the current density, which onDrag uses to count rows.
        val rowHeightPx = 39.dp.toPx()
        val density = this.density
        // drag holds the track-in and dragInitialDu the track-out saved at drag start, and
        // cumulativeHorDp holds the seconds of shift accepted so far; the clip length is out minus
        // in.
        val drag = Ref.FloatRef()
        val dragInitialDu = Ref.FloatRef()
        val cumulativeHorDp = Ref.FloatRef()
        // onDrag keeps the start between 0 and totalDuration minus the clip length and reports
        // only the kept part. With totalDuration 10, in 2 and out 5 the start can reach 7, so at a
        // cumulative shift of 4.5 a 1-second move gives a delta of 0.5, and later moves give 0,
        // which is not sent.
        detectDragGesturesAfterLongPress(
            onDragStart = { _ ->
                isDragging.value = true
                accDeltaY.floatValue = 0f
                drag.element = latestTrackIn.value
                dragInitialDu.element = latestTrackOut.value
                cumulativeHorDp.element = 0f
                latestOnDragStart.value()
            },
            onDragEnd = {
                isDragging.value = false
                accDeltaY.floatValue = 0f
                dragAutoScrollJob.value?.cancel()
                dragAutoScrollJob.value = null
                latestOnDragEnd.value()
            },
            onDragCancel = {
                isDragging.value = false
                accDeltaY.floatValue = 0f
                dragAutoScrollJob.value?.cancel()
                dragAutoScrollJob.value = null
                latestOnDragEnd.value()
            },
            onDrag = { change, dragAmount ->
                change.consume()
                val horDelta = dragAmount.x / density / perSecondDp
                val clipDrag = dragInitialDu.element - drag.element
                val newStart = (drag.element + cumulativeHorDp.element + horDelta)
                    .coerceIn(0f, (totalDuration - clipDrag).coerceAtLeast(0f))
                val actualDelta = newStart - (drag.element + cumulativeHorDp.element)
                cumulativeHorDp.element += actualDelta
                if (actualDelta != 0f) latestOnDragHorizontal.value(actualDelta)
                latestOnDragVerticalPx.value(dragAmount.y)
                accDeltaY.floatValue = accDeltaY.floatValue + dragAmount.y
                // Move between rows once the accumulated vertical drag reaches a row height
                val rows = (accDeltaY.floatValue / rowHeightPx).roundToInt()
                if (rows != 0) {
                    // Because roundToInt rounds, a row change fires at half a row height: with 39
                    // px rows, 20 px gives round(0.51) = 1.
                    latestOnDragVertical.value(rows)
                    // Only the reported rows are subtracted so the remainder carries over; 20 px
                    // leaves -19 px.
                    accDeltaY.floatValue = accDeltaY.floatValue - rows * rowHeightPx
                }
                // Auto-scroll the timeline while the pointer is near a viewport edge
                if (scrollState != null && viewportWidthPx > 0) {
                    // Pointer X in viewport coordinates: the clip body's root X offset plus the
                    // pointer X inside the clip.
                    val clipRightInViewport = clipBodyRootOffsetX.floatValue + change.position.x
                    val edgeThreshold = 30.dp.toPx()
                    if (clipRightInViewport > viewportWidthPx - edgeThreshold) {
                        // A running job is kept, not relaunched on each event, so a job started at
                        // the other edge stops only when the pointer crosses the middle zone,
                        // whose else branch cancels it.
                        if (dragAutoScrollJob.value?.isActive != true) {
                            dragAutoScrollJob.value?.cancel()
                            // The job gets the same Ref holders and callback, so its moves add to
                            // the shift that later drag events clamp against.
                            dragAutoScrollJob.value = coroutineScope.launch {
                                autoScrollForward(density, perSecondDp, drag, cumulativeHorDp,
                                    totalDuration, clipDrag, scrollState, dragAutoScrollJob,
                                    latestOnDragHorizontal)
                            }
                        }
                    } else if (clipRightInViewport < edgeThreshold) {
                        if (dragAutoScrollJob.value?.isActive != true) {
                            dragAutoScrollJob.value?.cancel()
                            dragAutoScrollJob.value = coroutineScope.launch {
                                autoScrollBackward(density, perSecondDp, drag, cumulativeHorDp,
                                    totalDuration, clipDrag, scrollState, dragAutoScrollJob,
                                    latestOnDragHorizontal)
                            }
                        }
                    } else {
                        // The pointer is away from both edges, so scrolling stops.
                        dragAutoScrollJob.value?.cancel()
                        dragAutoScrollJob.value = null
                    }
                }
            },
        )
    }
}
