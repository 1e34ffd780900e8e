/*
 * While its coroutine stays active, each tick scrolls the timeline 10 px left and moves the
 * dragged clip's start back by the matching seconds. It adds that shift to the shared drag total
 * and passes it to the latest drag callback, stopping once the start can go no lower.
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

// Keeps moving the dragged clip earlier while the timeline scrolls left, until it hits the start.
internal suspend fun CoroutineScope.autoScrollBackward(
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
        // Turns the 10 px scroll into seconds: with density 2 and 50 dp per second, 10 px is 5 dp,
        // which is 0.1 s.
        val stepSeconds = (10f / densityInScope) / perSecondDp
        val currentClipTrackIn = dragStartTrackIn.element + dragAccDeltaSec.element
        // The start stays within 0 to total minus clip length, floored at 0, so the clip never
        // leaves the timeline.
        val nextTrack = (currentClipTrackIn - stepSeconds).coerceIn(
            0f,
            (totalDuration - clipDuration).coerceAtLeast(0f)
        )
        val appliedStep = nextTrack - currentClipTrackIn
        // A step of zero or more means the clamp held the clip at its lower bound, so the loop
        // cancels the stored job and ends.
        if (appliedStep >= 0f) {
            dragAutoScrollJob.value?.cancel()
            return
        }
        // The total grows before the callback runs, so the next tick reads the moved position.
        dragAccDeltaSec.element += appliedStep
        scrollState.scrollBy(-10f)
        latestOnDragHorizontal.value.invoke(appliedStep)
        delay(16L)
    }
}
