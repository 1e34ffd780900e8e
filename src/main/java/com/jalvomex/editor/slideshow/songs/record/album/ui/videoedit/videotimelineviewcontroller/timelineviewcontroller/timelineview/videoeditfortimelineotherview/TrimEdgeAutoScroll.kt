/*
 * Runs a frame-paced loop that scrolls the timeline left by a fixed pixel step and pulls the out
 * point back by the time that step covers. Each change is reported through onTrimDragging. The in
 * and out refs are shared with the gesture loop that launches this, so both read and write the
 * same values. The loop runs until its coroutine scope is no longer active.
 */
package com.jalvomex.editor.slideshow.songs.record.album.ui.videoedit.videotimelineviewcontroller.timelineviewcontroller.timelineview.videoeditfortimelineotherview

import androidx.compose.foundation.gestures.scrollBy
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive

// Scrolls the timeline left while pulling the out point back, never closer than 0.2s to the in point.
internal class TrimEdgeAutoScroll(
    private val densityVal: Float,
    private val perSecondDp: Float,
    private val scrollState: TimelineScrollState,
    private val currentTrackIn: Ref.FloatRef,
    private val currentTrackOut: Ref.FloatRef,
    private val onTrimDragging: (Float, Float) -> Unit
) {
    suspend fun invoke(scope: CoroutineScope) {
        if (!scope.isActive) return
        val scrollSpeedPx = 10f
        // Converts the 10 px step to seconds by dividing by density (giving dp) and then by dp per
        // second; e.g. density 2.5 and 40 dp/s give 10 / 2.5 / 40 = 0.1 s per step.
        var timeShift = (scrollSpeedPx / densityVal) / perSecondDp
        scrollState.scrollBy(-scrollSpeedPx)
        while (true) {
            val minTrackIn = currentTrackIn.element + MIN_CLIP_DURATION
            // The floor keeps the out point at least MIN_CLIP_DURATION past the in point; once it
            // is reached the value stops changing and no callback fires, but scrolling continues.
            val newTrackOut = (currentTrackOut.element - timeShift).coerceAtLeast(minTrackIn)
            if (newTrackOut != currentTrackOut.element) {
                currentTrackOut.element = newTrackOut
                onTrimDragging(currentTrackIn.element, currentTrackOut.element)
            }
            // A 16 ms pause paces roughly one step per frame at 60 Hz; cancellation takes effect
            // here or at the isActive check below.
            delay(16)
            if (!scope.isActive) break
            timeShift = (scrollSpeedPx / densityVal) / perSecondDp
            scrollState.scrollBy(-scrollSpeedPx)
        }
    }
}
