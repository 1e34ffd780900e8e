/*
 * Pans and pinch-scales a rectangle stored as fractions of the overlay size, from one transform
 * callback. Each event writes the four shared states, then reports centre x, centre y, width and
 * height to onRectChange.
 */
package com.jalvomex.editor.slideshow.songs.record.album.ui.videoedit.videotimelineviewcontroller.timelineviewcontroller.timelinemainvc

import androidx.compose.foundation.gestures.detectTransformGestures
import androidx.compose.runtime.MutableFloatState
import androidx.compose.ui.input.pointer.PointerInputEventHandler
import androidx.compose.ui.input.pointer.PointerInputScope

/**
 * Drag (pan) and pinch-zoom handler for overlay clip border rect.
 */
internal class OverlayClipBorderHandler(
    private val onRectChange: (Float, Float, Float, Float) -> Unit,
    private val lCx: MutableFloatState,
    private val lCy: MutableFloatState,
    private val lW: MutableFloatState,
    private val lH: MutableFloatState,
) : PointerInputEventHandler {

    override suspend fun PointerInputScope.invoke() {
        detectTransformGestures { _, pan, zoom, _ ->
            val w = size.width.toFloat()
            val h = size.height.toFloat()
            // Events before the overlay has a size are dropped, so the divisions below never see
            // zero.
            if (w <= 0f || h <= 0f) return@detectTransformGestures
            lCx.floatValue = (lCx.floatValue + pan.x / w).coerceIn(0.01f, 0.99f)
            lCy.floatValue = (lCy.floatValue + pan.y / h).coerceIn(0.01f, 0.99f)
            // Zoom multiplies both sides by the same factor, e.g. width 0.5 with zoom 1.2 becomes
            // 0.6, keeping the ratio until a side reaches its 0.02..2.0 clamp. Only the centre is
            // clamped to 0.01..0.99, so the size may exceed the overlay.
            if (zoom != 1f) {
                lW.floatValue = (lW.floatValue * zoom).coerceIn(0.02f, 2.0f)
                lH.floatValue = (lH.floatValue * zoom).coerceIn(0.02f, 2.0f)
            }
            onRectChange(lCx.floatValue, lCy.floatValue, lW.floatValue, lH.floatValue)
        }
    }
}
