/*
 * Turns a pinch into a zoom request centred on the time under the fingers, then scrolls to the
 * value the callback returns. The centroid becomes a content x and then seconds. The returned
 * value, read as dp, is applied in a launched coroutine through programmaticScrollTo, which holds
 * the shared flag true while it scrolls.
 */
package com.jalvomex.editor.slideshow.songs.record.album.ui.videoedit.videotimelineviewcontroller.timelineviewcontroller.timelineview.detial

import androidx.compose.foundation.ScrollState
import androidx.compose.foundation.gestures.detectTransformGestures
import androidx.compose.runtime.MutableState
import androidx.compose.ui.input.pointer.PointerInputEventHandler
import androidx.compose.ui.input.pointer.PointerInputScope
import androidx.compose.ui.unit.Density
import androidx.compose.ui.unit.dp
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import kotlin.math.abs

class PinchZoomHandler(
    private val scrollState: ScrollState,
    private val halfWidthPx: Int,
    private val density: Density,
    private val onPinchZoom: (Float, Float) -> Float,
    private val scope: CoroutineScope,
    private val perSecondDp: Float,
    private val programmaticScrolling: MutableState<Boolean>
) : PointerInputEventHandler {
    override suspend fun PointerInputScope.invoke() = detectTransformGestures { centroid, _, zoom, _ ->
        if (abs(zoom - 1f) > 0.001f) {
            val contentX = scrollState.value + centroid.x
            // E.g. scroll 300 + centroid 100 − halfWidthPx 200 = 200 px; at 50 px per second that
            // is 4 s, and negative results clamp to 0.
            val centerSec = ((contentX - halfWidthPx) / with(density) { perSecondDp.dp.toPx() }).coerceAtLeast(0f)
            val clampedScroll = onPinchZoom(zoom, centerSec)
            scope.launch {
                programmaticScrollTo(scrollState, density, programmaticScrolling, clampedScroll)
            }
        }
    }
}
