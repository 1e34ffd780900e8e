/*
 * Turns one-finger drags on the overlay into moves or resizes of a rectangle whose centre and size
 * are fractions of the overlay's width and height. At drag start, the press point is measured in
 * pixels against the rectangle's bottom-right corner to pick the mode. The mode is stored in
 * isResizeDrag and read by every later drag event of the same gesture. Each event writes the
 * shared states in place, then reports centre x, centre y, width and height to onRectChange.
 */
package com.jalvomex.editor.slideshow.songs.record.album.ui.videoedit.videotimelineviewcontroller.timelineviewcontroller.timelinemainvc

import androidx.compose.foundation.gestures.detectDragGestures
import androidx.compose.runtime.MutableFloatState
import androidx.compose.runtime.MutableState
import androidx.compose.ui.input.pointer.PointerInputEventHandler
import androidx.compose.ui.input.pointer.PointerInputScope

/**
 * Pointer-input handler that enables drag and corner-resize for the mosaic rectangle.
 * Drag to move it; drag starting near the bottom-right corner handle to resize.
 */
internal class MosaicDragOverlayHandler(
    private val rectCx: MutableFloatState,
    private val rectW: MutableFloatState,
    private val rectCy: MutableFloatState,
    private val rectH: MutableFloatState,
    private val isResizeDrag: MutableState<Boolean>,
    private val onRectChange: (Float, Float, Float, Float) -> Unit,
) : PointerInputEventHandler {

    override suspend fun PointerInputScope.invoke() {
        detectDragGestures(
            onDragStart = { offset ->
                val w = size.width.toFloat()
                val h = size.height.toFloat()
                val handleX = (rectCx.floatValue + rectW.floatValue / 2f) * w
                val handleY = (rectCy.floatValue + rectH.floatValue / 2f) * h
                // Resize when the press lands within twice the handle radius (28) of the corner
                isResizeDrag.value = (offset.x - handleX) * (offset.x - handleX) +
                          (offset.y - handleY) * (offset.y - handleY) < (28f * 28f * 4)
            },
            onDrag = { change, drag ->
                change.consume()
                val w = size.width.toFloat()
                val h = size.height.toFloat()
                if (!isResizeDrag.value) {
                    // Pixel deltas are divided by the overlay size to stay in fractions, and the
                    // clamp keeps the whole rectangle inside 0..1; e.g. with width 0.4 the centre
                    // stays within 0.2..0.8.
                    rectCx.floatValue = (rectCx.floatValue + drag.x / w).coerceIn(rectW.floatValue / 2f, 1f - rectW.floatValue / 2f)
                    rectCy.floatValue = (rectCy.floatValue + drag.y / h).coerceIn(rectH.floatValue / 2f, 1f - rectH.floatValue / 2f)
                } else {
                    // The centre stays put, so growth splits evenly between both sides; the delta
                    // is doubled so the corner keeps pace with the finger. Width and height stay
                    // within 0.1..0.95.
                    rectW.floatValue = (rectW.floatValue + drag.x * 2f / w).coerceIn(0.1f, 0.95f)
                    rectH.floatValue = (rectH.floatValue + drag.y * 2f / h).coerceIn(0.1f, 0.95f)
                }
                onRectChange(rectCx.floatValue, rectCy.floatValue, rectW.floatValue, rectH.floatValue)
            },
        )
    }
}
