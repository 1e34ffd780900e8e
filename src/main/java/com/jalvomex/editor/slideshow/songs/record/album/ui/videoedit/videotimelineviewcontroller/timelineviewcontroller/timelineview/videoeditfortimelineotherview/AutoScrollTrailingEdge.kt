/*
 * Extends a clip's track-out while scrolling the timeline forward, writing each new value into the
 * shared ref passed in and reporting it through the callback. The loop ends only when scope stops
 * being active, so the caller must cancel that scope to stop it.
 */
package com.jalvomex.editor.slideshow.songs.record.album.ui.videoedit.videotimelineviewcontroller.timelineviewcontroller.timelineview.videoeditfortimelineotherview

import androidx.compose.foundation.gestures.scrollBy

import kotlin.jvm.internal.Ref

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive

/**
 * Scrolls the timeline forward every frame while [scope] is active and extends the track-out
 * by the scrolled distance, clamped to the next clip, the total duration and the source length.
 */
internal suspend fun autoScrollTrailingEdge(
    scope: CoroutineScope,
    densityVal: Float,
    perSecondDp: Float,
    scrollState: TimelineScrollState,
    nextClipTrackIn: Float?,
    totalDuration: Float,
    dragMaxDurationFromSource: Float?,
    currentTrackIn: Ref.FloatRef,
    currentTrackOut: Ref.FloatRef,
    onTrimDragging: (trackIn: Float, trackOut: Float) -> Unit,
) {
    while (scope.isActive) {
        // Converts the 10 px scroll step to seconds (px to dp, then dp to seconds), e.g. density 2
        // and perSecondDp 50 give 0.1 s.
        val deltaSec = 10f / densityVal / perSecondDp
        scrollState.scrollBy(10f)
        val max = minOf(
            if (nextClipTrackIn != null) nextClipTrackIn - STICKER_SPACE_DURATION else Float.MAX_VALUE,
            totalDuration,
        )
        val sourceCap =
            if (dragMaxDurationFromSource != null) currentTrackIn.element + dragMaxDurationFromSource
            else Float.MAX_VALUE
        val effectiveMax = minOf(max, sourceCap)
        // minOf keeps minVal at or below effectiveMax, so coerceIn cannot throw when the cap is
        // closer than MIN_CLIP_DURATION to track-in.
        val minVal = minOf(currentTrackIn.element + MIN_CLIP_DURATION, effectiveMax)
        val newOut = (currentTrackOut.element + deltaSec).coerceIn(minVal, effectiveMax)
        // Once track-out is clamped at the cap, scrolling continues but no further callbacks fire.
        if (newOut != currentTrackOut.element) {
            currentTrackOut.element = newOut
            onTrimDragging(currentTrackIn.element, currentTrackOut.element)
        }
        // About one step per 16 ms frame.
        delay(16)
    }
}
