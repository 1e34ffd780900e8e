/*
 * Mirrors the backward loop: while active, each tick scrolls the timeline 10 px right and moves
 * the dragged clip's start later by the matching seconds. It adds that shift to the shared drag
 * total and reports it through the latest drag callback, stopping when the clip's end meets the
 * timeline's end.
 */
package com.jalvomex.editor.slideshow.songs.record.album.ui.videoedit.videotimelineviewcontroller.timelineviewcontroller.timelineview.videoeditfortimelineotherview

import androidx.compose.foundation.gestures.scrollBy
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive

// Keeps moving the dragged clip later while the timeline scrolls right, until it hits the end.
internal suspend fun CoroutineScope.autoScrollForward(
    densityInScope: Float,
    perSecondDp: Float,
    dragStartTrackIn: Ref.FloatRef,
    dragAccDeltaSec: Ref.FloatRef,
    totalDuration: Float,
    clipDuration: Float,
    scrollState: TimelineScrollState,
    dragAutoScrollJob: MutableState<Job?>,
    latestOnDragHorizontal: State<(Float) -> Unit>
) {
    while (isActive) {
        // Same conversion as backward: 10 px over density gives dp, then over dp per second gives
        // seconds.
        val stepSeconds = (10f / densityInScope) / perSecondDp

        val currentClipTrackIn = dragStartTrackIn.element + dragAccDeltaSec.element
        // The upper clamp, total minus clip length, keeps the clip's end inside the timeline; if
        // the clip is longer, the bound is 0.
        val nextTrack = (currentClipTrackIn + stepSeconds).coerceIn(
            0f,
            (totalDuration - clipDuration).coerceAtLeast(0f)
        )
        val appliedStep = nextTrack - currentClipTrackIn
        // A step of zero or less means the clip is pinned at the end, so further scrolling would
        // drift away from it.
        if (appliedStep <= 0f) {
            dragAutoScrollJob.value?.cancel()
            return
        }

        dragAccDeltaSec.element += appliedStep
        scrollState.scrollBy(10f)
        latestOnDragHorizontal.value.invoke(appliedStep)

        // Ticks are about 16 ms apart, and the scroll, position and callback move together each
        // time.
        delay(16L)
    }
}
