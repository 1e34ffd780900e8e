/*
 * Pointer input handler for the out-point trim handle that builds one TrimHandleGestureLoop per
 * pointer-input session and runs it for each gesture. The two FloatRefs are created once here and
 * shared by the loop and any auto-scroll coroutines it launches, so they persist across gestures.
 * Each drag re-seeds them from the latest state before changing them.
 */
package com.jalvomex.editor.slideshow.songs.record.album.ui.videoedit.videotimelineviewcontroller.timelineviewcontroller.timelineview.videoeditfortimelineotherview

import androidx.compose.foundation.gestures.awaitEachGesture
import androidx.compose.runtime.MutableFloatState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.input.pointer.PointerInputEventHandler
import androidx.compose.ui.input.pointer.PointerInputScope
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job

internal class TrimHandlePointerHandler(
    private val onTrimHandleClick: (Boolean) -> Unit,
    private val onTrimDragEnd: (Boolean) -> Unit,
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
) : PointerInputEventHandler {
    override suspend fun PointerInputScope.invoke() {
        // touchSlop is read here because viewConfiguration comes from PointerInputScope, and the
        // loop receives it as a plain value.
        val touchSlop = viewConfiguration.touchSlop
        val currentTrackIn = Ref.FloatRef()
        val currentTrackOut = Ref.FloatRef()
        val gestureLoop =
            TrimHandleGestureLoop(
                onTrimHandleClick = onTrimHandleClick,
                onTrimDragEnd = onTrimDragEnd,
                touchSlop = touchSlop,
                currentTrackIn = currentTrackIn,
                currentTrackOut = currentTrackOut,
                onTrimDragStart = onTrimDragStart,
                densityVal = densityVal,
                perSecondDp = perSecondDp,
                nextClipTrackIn = nextClipTrackIn,
                totalDuration = totalDuration,
                dragMaxDurationFromSource = dragMaxDurationFromSource,
                onTrimCollision = onTrimCollision,
                onTrimDragging = onTrimDragging,
                scrollState = scrollState,
                viewportWidthPx = viewportWidthPx,
                coroutineScope = coroutineScope,
                autoScrollJobDelegate = autoScrollJobDelegate,
                latestTrackInDelegate = latestTrackInDelegate,
                latestTrackOutDelegate = latestTrackOutDelegate,
                rightHandleRootOffsetXDelegate = rightHandleRootOffsetXDelegate
            )
        // awaitEachGesture reruns the block after every gesture, waiting for all pointers to lift
        // in between. with(gestureLoop) brings its member extension invoke into scope with this
        // AwaitPointerEventScope as receiver.
        awaitEachGesture {
            with(gestureLoop) { this@awaitEachGesture.invoke() }
        }
    }
}
