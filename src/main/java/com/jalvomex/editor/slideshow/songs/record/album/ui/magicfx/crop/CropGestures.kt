/*
 * Runs one touch gesture on a crop editor: a touch on a handle of the current crop box resizes
 * that box, and any other touch pans and pinch-zooms the image behind it. Both paths read and
 * write the controller's crop box, scale and offset, and pass each new offset through clampOffset
 * with the box it must cover. Scale is a multiplier on the fit scale min(view/bitmap), so the
 * image is drawn at bitmap size times scale times fit, centred in the view and shifted by offset.
 * The function returns when the tracked finger lifts (resize) or when every finger has lifted
 * (pan/zoom).
 */
package com.jalvomex.editor.slideshow.songs.record.album.ui.magicfx.crop

import androidx.compose.foundation.gestures.awaitFirstDown
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.input.pointer.AwaitPointerEventScope

/**
 * hitRadius is passed to hitTestCropHandle, paddingPx insets the region the box may occupy, and
 * minBoxSize is the smallest width and height in view pixels that a drag leaves the box.
 */
internal suspend fun AwaitPointerEventScope.detectCropGestures(
    cropController: CropController,
    hitRadius: Float,
    paddingPx: Float,
    bitmapW: Float,
    bitmapH: Float,
    minBoxSize: Float,
) {
    val down = awaitFirstDown()
    val currentBox = cropController.cropBoxRect.value
    // A box equal to Rect.Zero counts as no box, so every touch then goes to the pan/zoom branch.
    val handleHit = if (currentBox != Rect.Zero) hitTestCropHandle(down.position, currentBox, hitRadius) else null

    if (handleHit != null) {
        // Each move applies the total travel since the down to the box captured at the down, so
        // the edges never build up rounding drift from frame to frame.
        val startPos = down.position
        down.consume()
        while (true) {
            val event = awaitPointerEvent()
            // If the tracked pointer is missing from an event, the drag ends without the release
            // refit.
            val change = event.changes.firstOrNull { it.id == down.id } ?: break
            if (!change.pressed) {
                change.consume()

                // On release, refit the box into the padded view keeping its aspect,
                // and keep the same bitmap point under the box center.
                val sz2 = cropController.viewSize.value
                val vw2 = sz2.width.toFloat()
                val vh2 = sz2.height.toFloat()
                if (vw2 > 0f && vh2 > 0f) {
                    val safeBounds = Rect(paddingPx, paddingPx, vw2 - paddingPx, vh2 - paddingPx)
                    val curBox = cropController.cropBoxRect.value
                    val aspectFit = inscribeRect(
                        safeBounds,
                        curBox.right - curBox.left,
                        curBox.bottom - curBox.top,
                    )
                    // This is the ratio of the refit size to the current size, so it can also
                    // enlarge: a 200x100 box refit to 300x150 gives 1.5.
                    val shrinkFactor = minOf(
                        (aspectFit.right - aspectFit.left) / (curBox.right - curBox.left),
                        (aspectFit.bottom - aspectFit.top) / (curBox.bottom - curBox.top),
                    )

                    // Example: a 1000x800 view with a 2000x1000 bitmap gives min(0.5, 0.8) = 0.5.
                    val initialFit = minOf(vw2 / bitmapW, vh2 / bitmapH)
                    val minScaleCover2 = maxOf(
                        (aspectFit.right - aspectFit.left) / (bitmapW * initialFit),
                        (aspectFit.bottom - aspectFit.top) / (bitmapH * initialFit),
                    )
                    val oldScale = cropController.scale.value
                    val oldOff = cropController.offset.value
                    // The lower bound keeps the scaled image at least as large as the refit box on
                    // both axes.
                    val newScale = (oldScale * shrinkFactor).coerceAtLeast(minScaleCover2)

                    val oldDisplayedScale = oldScale * initialFit
                    val newDisplayedScale = newScale * initialFit
                    val oldDisplayedW = bitmapW * oldDisplayedScale
                    val oldDisplayedH = bitmapH * oldDisplayedScale
                    val newDisplayedW = bitmapW * newDisplayedScale
                    val newDisplayedH = bitmapH * newDisplayedScale

                    val pivotViewX = curBox.center.x
                    val pivotViewY = curBox.center.y
                    // The image's left edge sits at (vw - displayedW)/2 + offset.x, so subtracting
                    // that gives the pivot's distance into the image. Example: vw 1000, displayed
                    // width 1000, offset 0 and pivot 500 give 500.
                    val oldBitmapX = pivotViewX - (vw2 - oldDisplayedW) / 2f - oldOff.x
                    val oldBitmapY = pivotViewY - (vh2 - oldDisplayedH) / 2f - oldOff.y

                    // Dividing by the displayed scale turns it into bitmap pixels. In the example,
                    // 500 / 0.5 = 1000, which is the bitmap's centre column.
                    val relX = oldBitmapX / oldDisplayedScale
                    val relY = oldBitmapY / oldDisplayedScale

                    val newCenterX = aspectFit.center.x
                    val newCenterY = aspectFit.center.y
                    // This inverts the mapping above at the new scale, so bitmap point relX lands
                    // on the refit box centre before clamping.
                    val newOffX = newCenterX - relX * newDisplayedScale - (vw2 - newDisplayedW) / 2f
                    val newOffY = newCenterY - relY * newDisplayedScale - (vh2 - newDisplayedH) / 2f

                    cropController.cropBoxRect.value = aspectFit
                    cropController.scale.value = newScale
                    cropController.offset.value = clampOffset(
                        Offset(newOffX, newOffY), newScale, bitmapW, bitmapH, initialFit,
                        aspectFit, vw2, vh2
                    )
                }
                // The loop ends on release even when an unmeasured view skipped the refit.
                break
            }
            val delta = change.position - startPos
            change.consume()

            val sz = cropController.viewSize.value
            val vw = sz.width.toFloat()
            val vh = sz.height.toFloat()
            // The change is already consumed, so a frame with no view size is dropped rather than
            // passed on.
            if (vw <= 0f || vh <= 0f) continue

            var left = currentBox.left
            var top = currentBox.top
            var right = currentBox.right
            var bottom = currentBox.bottom

            when (handleHit) {
                CropHandle.TL -> { left += delta.x; top += delta.y }
                CropHandle.T -> { top += delta.y }
                CropHandle.TR -> { right += delta.x; top += delta.y }
                CropHandle.R -> { right += delta.x }
                CropHandle.BR -> { right += delta.x; bottom += delta.y }
                CropHandle.B -> { bottom += delta.y }
                CropHandle.BL -> { left += delta.x; bottom += delta.y }
                CropHandle.L -> { left += delta.x }
            }

            // The width minimum is enforced by moving the dragged side. Example: right 300, left
            // dragged to 280, minBoxSize 50 puts left at 250.
            when (handleHit) {
                CropHandle.TL, CropHandle.BL, CropHandle.L -> {
                    if (right - left < minBoxSize) left = right - minBoxSize
                }

                else -> {
                    if (right - left < minBoxSize) right = left + minBoxSize
                }
            }
            when (handleHit) {
                CropHandle.TL, CropHandle.T, CropHandle.TR -> {
                    if (bottom - top < minBoxSize) top = bottom - minBoxSize
                }

                else -> {
                    if (bottom - top < minBoxSize) bottom = top + minBoxSize
                }
            }

            // Left and top are clamped first, and right and bottom then use those results as their
            // lower bounds, so the box stays inside the padding and at least minBoxSize wide and
            // tall.
            left = left.coerceIn(paddingPx, right - minBoxSize)
            top = top.coerceIn(paddingPx, bottom - minBoxSize)
            right = right.coerceIn(left + minBoxSize, vw - paddingPx)
            bottom = bottom.coerceIn(top + minBoxSize, vh - paddingPx)

            val newBox = Rect(left, top, right, bottom)
            cropController.cropBoxRect.value = newBox

            val fitScale = minOf(vw / bitmapW, vh / bitmapH)
            val minScaleCover = maxOf(
                (newBox.right - newBox.left) / (bitmapW * fitScale),
                (newBox.bottom - newBox.top) / (bitmapH * fitScale),
            )
            // If the image no longer covers the enlarged box, scale is raised to the smallest
            // covering value and the offset is reset, which centres the image.
            if (cropController.scale.value < minScaleCover) {
                cropController.scale.value = minScaleCover
                cropController.offset.value = Offset.Zero
            } else {
                cropController.offset.value = clampOffset(
                    cropController.offset.value, cropController.scale.value,
                    bitmapW, bitmapH, fitScale, newBox, vw, vh
                )
            }
        }
    } else {
        var prevCentroid = down.position
        var prevDistance = 0f
        var prevFingerCount = 1

        // This map holds only pointers that are still pressed, keyed by id, so lifted fingers drop
        // out of the centroid.
        val activePointers = mutableMapOf(down.id to down.position)

        while (true) {
            val event = awaitPointerEvent()

            for (ch in event.changes) {
                if (ch.pressed) activePointers[ch.id] = ch.position
                else activePointers.remove(ch.id)
            }
            if (activePointers.isEmpty()) break

            val fingerCount = activePointers.size
            val pos = activePointers.values.toList()
            val centroid = pos.fold(Offset.Zero) { acc, p -> acc + p } / fingerCount.toFloat()
            // Only the first two entries set the pinch distance, so any further fingers move the
            // centroid but not the zoom.
            val distance = if (fingerCount >= 2) (pos[0] - pos[1]).getDistance() else 0f

            // When the finger count changes, the centroid jumps, so that frame changes nothing and
            // only resets the previous values below.
            if (fingerCount == prevFingerCount) {
                val panDelta = centroid - prevCentroid
                // With one finger, or right after a second finger arrives, prevDistance is 0 and
                // the factor stays 1, so the gesture only pans.
                val zoomFactor = if (prevDistance > 0f && distance > 0f) distance / prevDistance else 1f

                val sz = cropController.viewSize.value
                val vw = sz.width.toFloat()
                val vh = sz.height.toFloat()
                val fitScale = minOf(vw / bitmapW, vh / bitmapH)
                val box = cropController.cropBoxRect.value
                if (box != Rect.Zero) {
                    val minScaleCover = maxOf(
                        (box.right - box.left) / (bitmapW * fitScale),
                        (box.bottom - box.top) / (bitmapH * fitScale),
                    )
                    // Zoom is kept between the smallest scale that covers the box and 10.
                    val newScale = (cropController.scale.value * zoomFactor).coerceIn(minScaleCover, 10f)
                    cropController.scale.value = newScale

                    // This zooms about the centroid. Example: factor 2, offset 0 and centroid 100
                    // px right of the view centre give offset -100, so the image point under the
                    // fingers stays under them.
                    val newOff = cropController.offset.value * zoomFactor +
                            (centroid - Offset(vw / 2f, vh / 2f)) * (1f - zoomFactor)
                    cropController.offset.value = clampOffset(
                        newOff + panDelta, newScale,
                        bitmapW, bitmapH, fitScale, box, vw, vh
                    )
                }
            }
            // Every change is consumed, including those in frames skipped after a finger-count
            // change.
            for (ch in event.changes) ch.consume()
            prevCentroid = centroid
            prevDistance = distance
            prevFingerCount = fingerCount
        }
    }
}
