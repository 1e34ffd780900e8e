/*
 * While its coroutine is active, scrolls the timeline forward 10 px every 16 ms and moves the
 * clip's track-in later by the matching seconds. The track-out stays fixed, so the clip gets
 * shorter until it reaches the minimum length.
 */
package com.jalvomex.editor.slideshow.songs.record.album.ui.videoedit.videotimelineviewcontroller.timelineviewcontroller.timelineview.videoeditfortimelineotherview

import androidx.compose.foundation.gestures.scrollBy
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive

internal suspend fun CoroutineScope.trimScrollForward(
    densityVal: Float,
    perSecondDp: Float,
    scrollState: TimelineScrollState,
    prevClipTrackOut: Float?,
    currentTrackOut: Ref.FloatRef,
    currentTrackIn: Ref.FloatRef,
    onTrimDragging: (Float, Float) -> Unit,
) {
    while (isActive) {
        // The per-tick step in seconds; at density 3 and 40 dp per second it is 10 / 3 / 40 ≈
        // 0.083 s.
        val dSec = 10f / densityVal / perSecondDp
        scrollState.scrollBy(10f)
        // Keep a small gap after the previous clip and a minimum trimmed length
        val minIn = if (prevClipTrackOut != null) prevClipTrackOut + STICKER_SPACE_DURATION else 0f
        val maxIn = maxOf(minIn, currentTrackOut.element - MIN_CLIP_DURATION)
        // Moving forward, maxIn is the binding limit: with track-out 5 the track-in stops at 5
        // minus MIN_CLIP_DURATION.
        val newIn = (currentTrackIn.element + dSec).coerceIn(minIn, maxIn)
        if (newIn != currentTrackIn.element) {
            currentTrackIn.element = newIn
            onTrimDragging(currentTrackIn.element, currentTrackOut.element)
        }
        // About one frame between steps, which sets the scroll speed at roughly 10 px per 16 ms.
        delay(16L)
    }
}
