/*
 * Shows a full-screen crop editor for one bitmap and hands the chosen region back as a new bitmap.
 * MagicFxSingleCropScreen owns a counter and a CropController. CropView reads and writes the
 * controller's viewSize, cropBoxRect, scale and offset values, draws the dimmed overlay, and
 * handles touch. In free-form mode the user drags the box or its handles. Otherwise the image pans
 * and zooms under a fixed box, and clampOffset keeps the box covered. Tapping confirm bumps the
 * counter, which restarts an effect that maps the box back to source pixels through
 * cropBitmapFromState; this needs a measured, non-zero viewSize first.
 */
package com.jalvomex.editor.slideshow.songs.record.album.ui.magicfx.crop

import android.graphics.Bitmap
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.gestures.awaitEachGesture
import androidx.compose.foundation.gestures.awaitFirstDown
import androidx.compose.foundation.gestures.detectTransformGestures
import androidx.compose.foundation.gestures.drag
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.clipToBounds
import androidx.compose.ui.geometry.CornerRadius
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.input.pointer.positionChange
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.layout.onSizeChanged
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.IntSize
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.jalvomex.editor.slideshow.songs.record.album.R
import com.jalvomex.editor.slideshow.songs.record.album.ui.theme.FilmixTheme
import com.jalvomex.editor.slideshow.songs.record.album.util.BitmapUtils
import kotlin.math.max
import kotlin.math.min

@Composable
fun MagicFxSingleCropScreen(
    bitmap: Bitmap,
    onBack: () -> Unit = {},
    onCropped: (Bitmap) -> Unit = {},
) {
    // `triggerCrop` counter — bump it to capture cropped bitmap and run onCropped.
    var triggerCrop by remember { mutableStateOf(0) }
    // Remembered so the crop box, scale and offset persist across recompositions of this screen.
    val controller = remember { CropController() }

    Box(Modifier.fillMaxSize().background(Color(0xFF0A0A0A))) {

        // Nav bar with back button + title
        CropNavBar(title = stringResource(R.string.hp767), onBack = onBack)

        // With aspectRatio 0f, CropView falls back to the bitmap's own ratio, and freeForm sizes
        // the starting box from the bitmap; the top and bottom padding keep the view clear of the
        // nav bar and the confirm button.
        CropView(
            bitmap         = bitmap,
            aspectRatio    = 0f,
            cropController = controller,
            cropTrigger    = triggerCrop,
            onCropped      = onCropped,
            modifier       = Modifier.fillMaxWidth().padding(top = 104.dp, bottom = 120.dp),
            freeForm       = true,
        )

        // Each tap gives triggerCrop a new value, which re-keys the LaunchedEffect in CropView, so
        // every tap produces a fresh crop from the current box.
        Box(
            Modifier
                .align(Alignment.BottomCenter)
                .navigationBarsPadding()
                .padding(start = 35.dp, end = 35.dp, bottom = 28.dp)
                .fillMaxWidth()
                .height(52.dp)
                .clip(RoundedCornerShape(26.dp))
                .background(Brush.horizontalGradient(listOf(Color(0xFF00D4FF), Color(0xFF7A28F4))))
                .clickable { triggerCrop++ },
            contentAlignment = Alignment.Center,
        ) {
            Text(
                text       = stringResource(R.string.confirm),
                color      = Color.White,
                fontSize   = 20.sp,
                fontWeight = FontWeight.Bold,
            )
        }
    }
}

@Composable
fun CropNavBar(title: String, onBack: () -> Unit, modifier: Modifier = Modifier) {
    Box(
        modifier = modifier
            .fillMaxWidth()
            .statusBarsPadding()
            .height(44.dp)
            .padding(horizontal = 8.dp),
    ) {
        IconButton(
            onClick  = onBack,
            modifier = Modifier.align(Alignment.CenterStart),
        ) {
            Icon(Icons.AutoMirrored.Filled.ArrowBack, null, tint = Color.White)
        }
        Text(
            text        = title,
            color       = Color.White,
            fontSize    = 17.sp,
            fontWeight  = FontWeight.Medium,
            modifier    = Modifier.align(Alignment.Center),
        )
    }
}

/**
 * Tests the four corners and four edge midpoints and returns the closest one within hitRadius, or
 * null; with rect (0,0,100,100), pos (5,3) and radius 40, TL is about 5.8 away while T and L are
 * 45 and 47 away, so TL wins. On a small box several points can qualify, and ties go to the
 * earlier list entry.
 */
internal fun hitTestCropHandle(pos: Offset, cropRect: Rect, hitRadius: Float): CropHandle? {
    val cx = cropRect.center.x
    val cy = cropRect.center.y
    val corners = listOf(
        CropHandle.TL           to Offset(cropRect.left,  cropRect.top),
        CropHandle.T            to Offset(cx,             cropRect.top),
        CropHandle.TR           to Offset(cropRect.right, cropRect.top),
        CropHandle.R            to Offset(cropRect.right, cy),
        CropHandle.BR           to Offset(cropRect.right, cropRect.bottom),
        CropHandle.B            to Offset(cx,             cropRect.bottom),
        CropHandle.BL           to Offset(cropRect.left,  cropRect.bottom),
        CropHandle.L            to Offset(cropRect.left,  cy),
    )
    return corners
        .filter { (_, point) -> (pos - point).getDistance() <= hitRadius }
        .minByOrNull { (_, point) -> (pos - point).getDistance() }
        ?.first
}

/** Returns the largest rect with [innerRatioW]/[innerRatioH] that fits inside [outer]. */
fun inscribeRect(outer: Rect, innerRatioW: Float, innerRatioH: Float): Rect {
    // If the inner shape is at least as wide as the outer, it fills the width; otherwise it fills
    // the height. Outer (0,0,200,100) has ratio 2 and inner 1:1 has ratio 1, so h=100, w=100, and
    // centering gives Rect(50,0,150,100).
    val outerRatio = (outer.right - outer.left) / (outer.bottom - outer.top)
    val innerRatio = innerRatioW / innerRatioH
    val (w, h) = if (innerRatio >= outerRatio) {
        val w = outer.right - outer.left
        w to w / innerRatio
    } else {
        val h = outer.bottom - outer.top
        h * innerRatio to h
    }
    val left = outer.left + (outer.right - outer.left  - w) / 2f
    val top  = outer.top   + (outer.bottom - outer.top - h) / 2f
    return Rect(left, top, left + w, top + h)
}

@Composable
fun CropView(
    bitmap: Bitmap,
    aspectRatio: Float,
    cropController: CropController,
    cropTrigger: Int,
    onCropped: (Bitmap) -> Unit,
    modifier: Modifier = Modifier,
    freeForm: Boolean = false,
) {
    // 0f → use the bitmap's own aspect ratio.
    val effectiveAspect = if (aspectRatio == 0f) bitmap.width.toFloat() / bitmap.height else aspectRatio
    // Only the displayed image uses this derived bitmap, and it is rebuilt only when bitmap
    // changes; all geometry and the final crop use the original bitmap's width and height.
    val previewBitmap   = remember(bitmap) { BitmapUtils.scaleToMaxEdge(bitmap, 1600) }

    // Plain assignments made on every recomposition, so the controller always points at the
    // current source and aspect.
    cropController.sourceBitmap      = bitmap
    cropController.currentAspectRatio = effectiveAspect

    // Runs on first composition with 0, which the > 0 check skips, and again on each new counter
    // value. Without measured size, baseScale would be 0 and the division by totalScale in
    // cropBitmapFromState would break.
    LaunchedEffect(cropTrigger) {
        if (cropTrigger > 0 && cropController.viewSize.value != IntSize.Zero) {
            onCropped(
                cropBitmapFromState(
                    bitmap,
                    cropController.scale.value,
                    cropController.offset.value,
                    cropController.viewSize.value,
                    cropController.cropBoxRect.value,
                )
            )
        }
    }

    val density = LocalDensity.current

    // Initialize freeForm crop region as the largest inscribed region inside the padded area
    // with the bitmap's aspect ratio.
    if (freeForm) {
        // Re-keyed on viewSize, but the box is seeded only while it is still Rect.Zero, so later
        // size changes keep the user's box.
        LaunchedEffect(cropController.viewSize.value) {
            val size = cropController.viewSize.value
            if (size != IntSize.Zero && cropController.cropBoxRect.value == Rect.Zero) {
                // The same 24dp inset as padPx in the drag handler and pad in the overlay, so the
                // seeded box matches the fallback drawn before it exists.
                val p = with(density) { 24.dp.toPx() }
                val available = Rect(p, p, size.width - p, size.height - p)
                cropController.cropBoxRect.value = inscribeRect(
                    available,
                    bitmap.width.toFloat(),
                    bitmap.height.toFloat(),
                )
                // Resetting scale and offset means the box maps onto the unzoomed, centered image
                // that cropBitmapFromState assumes.
                cropController.scale.value = 1f
                cropController.offset.value = Offset.Zero
            }
        }
    }

    val effectiveBitmapW = bitmap.width.toFloat()
    val effectiveBitmapH = bitmap.height.toFloat()

    Box(
        modifier = modifier
            .onSizeChanged { cropController.viewSize.value = it }
            .clipToBounds()
            .pointerInput(freeForm, aspectRatio, effectiveBitmapW, effectiveBitmapH, cropController) {
                if (!freeForm) {
                    detectTransformGestures(panZoomLock = false) { _, pan, zoom, _ ->
                        val vs = cropController.viewSize.value
                        if (vs == IntSize.Zero) return@detectTransformGestures
                        val viewW = vs.width.toFloat()
                        val viewH = vs.height.toFloat()
                        // The ContentScale.Fit factor: a 1000x800 view and a 2000x1000 bitmap give
                        // min(0.5, 0.8) = 0.5.
                        val baseScale = min(viewW / effectiveBitmapW, viewH / effectiveBitmapH)
                        val cr = cropController.cropBoxRect.value
                        if (cr == Rect.Zero) return@detectTransformGestures
                        // The smallest user scale at which the image still covers the box. A
                        // 600x600 box over a 1000x500 displayed image gives max(0.6, 1.2) = 1.2.
                        val minScaleCrop = max(
                            (cr.right  - cr.left)  / (effectiveBitmapW * baseScale),
                            (cr.bottom - cr.top)   / (effectiveBitmapH * baseScale),
                        )
                        // The upper bound is max(3, minScaleCrop) so the range never inverts when
                        // covering the box needs more than 3x.
                        cropController.scale.value = (cropController.scale.value * zoom).coerceIn(minScaleCrop, max(3f, minScaleCrop))
                        cropController.offset.value = clampOffset(
                            cropController.offset.value + pan,
                            cropController.scale.value,
                            effectiveBitmapW, effectiveBitmapH, baseScale,
                            cr, viewW, viewH,
                        )
                    }
                    // Stops here so the fixed-aspect mode never installs the free-form drag
                    // handler.
                    return@pointerInput
                }
                val minSizePx  = 24.dp.toPx()
                val handleRPx  = 40.dp.toPx()
                val padPx      = 24.dp.toPx()
                // Free-form: drag a handle to resize the crop box, or drag inside it to move it
                awaitEachGesture {
                    val down = awaitFirstDown()
                    val startRect = cropController.cropBoxRect.value
                    val vs = cropController.viewSize.value
                    // Touches before the box or size exist are ignored for the whole gesture.
                    if (startRect == Rect.Zero || vs == IntSize.Zero) return@awaitEachGesture
                    val handle = hitTestCropHandle(down.position, startRect, handleRPx)
                    // A touch that is neither near a handle nor inside the box ends this gesture
                    // without dragging anything.
                    if (handle == null && !startRect.contains(down.position)) return@awaitEachGesture
                    val viewW = vs.width.toFloat()
                    val viewH = vs.height.toFloat()
                    val baseScale = min(viewW / effectiveBitmapW, viewH / effectiveBitmapH)
                    val imageW = effectiveBitmapW * baseScale
                    val imageH = effectiveBitmapH * baseScale
                    // Keep the box inside both the padded view area and the displayed image
                    val bounds = Rect(
                        max(padPx, (viewW - imageW) / 2f),
                        max(padPx, (viewH - imageH) / 2f),
                        min(viewW - padPx, (viewW + imageW) / 2f),
                        min(viewH - padPx, (viewH + imageH) / 2f),
                    )
                    drag(down.id) { change ->
                        val delta = change.positionChange()
                        // Consumed so other pointer handlers in this subtree do not react to the
                        // same movement.
                        change.consume()
                        // Reads the live rect each event instead of startRect, because
                        // positionChange is per-event and the deltas must add up.
                        val r = cropController.cropBoxRect.value
                        cropController.cropBoxRect.value = if (handle == null) {
                            // Each delta is clamped so no edge leaves bounds. With r.left 100,
                            // bounds.left 60 and delta.x -50, max(-50, -40) moves the box by only
                            // -40.
                            val dx = min(max(delta.x, bounds.left - r.left), bounds.right - r.right)
                            val dy = min(max(delta.y, bounds.top - r.top), bounds.bottom - r.bottom)
                            r.translate(dx, dy)
                        } else {
                            var left = r.left
                            var top = r.top
                            var right = r.right
                            var bottom = r.bottom
                            when (handle) {
                                CropHandle.TL -> { left += delta.x; top += delta.y }
                                CropHandle.T  -> top += delta.y
                                CropHandle.TR -> { right += delta.x; top += delta.y }
                                CropHandle.R  -> right += delta.x
                                CropHandle.BR -> { right += delta.x; bottom += delta.y }
                                CropHandle.B  -> bottom += delta.y
                                CropHandle.BL -> { left += delta.x; bottom += delta.y }
                                CropHandle.L  -> left += delta.x
                                else -> {}
                            }
                            // Each moved edge stays within bounds and at least minSizePx from the
                            // opposite edge of the previous rect. With r spanning 100..200,
                            // minSizePx 60, and an L drag of +150, left = min(250, 140) = 140.
                            left   = max(bounds.left, min(left, r.right - minSizePx))
                            top    = max(bounds.top, min(top, r.bottom - minSizePx))
                            right  = min(bounds.right, max(right, r.left + minSizePx))
                            bottom = min(bounds.bottom, max(bottom, r.top + minSizePx))
                            Rect(left, top, right, bottom)
                        }
                    }
                }
            },
        contentAlignment = Alignment.Center,
    ) {
        // graphicsLayer scales about the layer's center, which is the view center because of
        // fillMaxSize. This matches the centering math in clampOffset and cropBitmapFromState.
        Image(
            bitmap             = previewBitmap.asImageBitmap(),
            contentDescription = null,
            modifier = Modifier
                .fillMaxSize()
                .graphicsLayer(
                    scaleX      = cropController.scale.value,
                    scaleY      = cropController.scale.value,
                    translationX = cropController.offset.value.x,
                    translationY = cropController.offset.value.y,
                ),
            contentScale = ContentScale.Fit,
        )

        // Crop overlay — dim regions outside crop box, white border + grid
        val vw = cropController.viewSize.value.width.toFloat()
        val vh = cropController.viewSize.value.height.toFloat()
        // The overlay waits for a measured size, because every box below is computed from vw and
        // vh.
        if (vw > 0f && vh > 0f) {
            val pad = with(density) { 24.dp.toPx() }
            val cropRect: Rect = if (freeForm) {
                // freeForm: cropBoxRect is user-adjustable, but fall back to inscribed rect
                // if it hasn't been set yet (still empty)
                val raw = cropController.cropBoxRect.value
                // Covers the first frames before the free-form LaunchedEffect has written the
                // seeded box.
                if (raw == Rect.Zero) {
                    inscribeRect(
                        Rect(pad, pad, vw - pad, vh - pad),
                        bitmap.width.toFloat(),
                        bitmap.height.toFloat(),
                    )
                } else raw
            } else {
                // The fixed-aspect box is recomputed from the view size on every composition and
                // stored in the controller, where the zoom clamp and the crop read it. A 1000x800
                // view with aspect 1 gives a centered 752x752 square.
                Rect(pad, pad, vw - pad, vh - pad).let { available ->
                    inscribeRect(available, effectiveAspect, 1f)
                }.also { cropController.cropBoxRect.value = it }
            }

            Canvas(modifier = Modifier.fillMaxSize()) {
                val dimColor  = Color(0x88000000)
                val borderColor = Color.White
                val gridColor   = Color.White.copy(alpha = 0.5f)

                // Dim outside crop box
                drawRect(dimColor, Offset.Zero,                  Size(size.width, cropRect.top))
                // With the top band drawn above, the bottom band spans the full width, and the
                // side bands only span between top and bottom, so no area is darkened twice.
                drawRect(dimColor, Offset(0f, cropRect.bottom),  Size(size.width, size.height - cropRect.bottom))
                drawRect(dimColor, Offset(0f, cropRect.top),     Size(cropRect.left, cropRect.bottom - cropRect.top))
                drawRect(dimColor, Offset(cropRect.right, cropRect.top), Size(size.width - cropRect.right, cropRect.bottom - cropRect.top))

                // Crop box border
                drawRoundRect(
                    color      = borderColor,
                    topLeft    = Offset(cropRect.left, cropRect.top),
                    size       = Size(cropRect.right - cropRect.left, cropRect.bottom - cropRect.top),
                    cornerRadius = CornerRadius(4.dp.toPx(), 4.dp.toPx()),
                    style      = Stroke(width = 1.5.dp.toPx()),
                )

                // Rule-of-thirds grid
                val gridStroke = 0.5.dp.toPx()
                // Iterations i=1 and i=2 place one horizontal and one vertical line at one third
                // and two thirds of the box.
                for (i in 1..2) {
                    val y = cropRect.top + (cropRect.bottom - cropRect.top) * i / 3f
                    drawLine(gridColor, Offset(cropRect.left, y), Offset(cropRect.right, y), strokeWidth = gridStroke)
                    val x = cropRect.left + (cropRect.right - cropRect.left) * i / 3f
                    drawLine(gridColor, Offset(x, cropRect.top), Offset(x, cropRect.bottom), strokeWidth = gridStroke)
                }

                // Corner handles — L-brackets at each corner
                val len   = 20.dp.toPx()
                val hw    = 2.5.dp.toPx()
                // Each sign pair points both arms of a corner bracket inward along the box edges,
                // for example (-1, 1) at the top-right corner.
                listOf(
                    Offset(cropRect.left,  cropRect.top)     to Pair( 1f,  1f),
                    Offset(cropRect.right, cropRect.top)     to Pair(-1f,  1f),
                    Offset(cropRect.left,  cropRect.bottom)  to Pair( 1f, -1f),
                    Offset(cropRect.right, cropRect.bottom)  to Pair(-1f, -1f),
                ).forEach { (corner, d) ->
                    drawLine(Color.White, corner, Offset(corner.x + d.first * len, corner.y), strokeWidth = hw)
                    drawLine(Color.White, corner, Offset(corner.x, corner.y + d.second * len), strokeWidth = hw)
                }

                // Handle dots at corners and edge midpoints (freeForm only)
                if (freeForm) {
                    // Dots sit on the same eight points that hitTestCropHandle tests, so what is
                    // drawn matches what can be grabbed.
                    val midCircleR = 6.dp.toPx()
                    listOf(
                        Offset(cropRect.left,        cropRect.top),
                        Offset(cropRect.center.x,    cropRect.top),
                        Offset(cropRect.right,       cropRect.top),
                        Offset(cropRect.right,       cropRect.center.y),
                        Offset(cropRect.right,       cropRect.bottom),
                        Offset(cropRect.center.x,    cropRect.bottom),
                        Offset(cropRect.left,        cropRect.bottom),
                        Offset(cropRect.left,        cropRect.center.y),
                    ).forEach { pt ->
                        drawCircle(Color.White, radius = midCircleR, center = pt)
                    }
                }
            }
        }
    }
}

/**
 * The image's left edge is centerX + offset.x, and it must stay at or left of the box's left edge,
 * which caps offset at minX. The right edge must reach the box's right edge, which sets the floor
 * at maxX. With view 1000, scaledW 1200 and box 200..800, centerX is -100, so the offset stays in
 * [-300, 300]. The min/max pairs keep the range ordered when the image is narrower than the box.
 */
fun clampOffset(
    offset: Offset, scale: Float, bitmapW: Float, bitmapH: Float, baseScale: Float,
    cropBoxRect: Rect, viewW: Float, viewH: Float,
): Offset {
    val totalScale = baseScale * scale
    val scaledW  = bitmapW * totalScale
    val scaledH  = bitmapH * totalScale
    val centerX  = (viewW - scaledW) / 2f
    val centerY  = (viewH - scaledH) / 2f
    val maxX     = cropBoxRect.right  - scaledW - centerX
    val minX     = cropBoxRect.left   - centerX
    val maxY     = cropBoxRect.bottom - scaledH - centerY
    val minY     = cropBoxRect.top    - centerY
    return Offset(
        offset.x.coerceIn(min(maxX, minX), max(maxX, minX)),
        offset.y.coerceIn(min(maxY, minY), max(maxY, minY)),
    )
}

/**
 * Undoes the on-screen transform. View 1000x800, source 2000x1000, scale 1 and offset zero give
 * baseScale 0.5, centerX 0 and centerY 150. Box (100,200,500,600) then maps to source
 * (200,100)-(1000,900), an 800x800 crop.
 */
fun cropBitmapFromState(
    source: Bitmap, scale: Float, offset: Offset, viewSize: IntSize, cropBoxRect: Rect,
): Bitmap {
    val viewW      = viewSize.width.toFloat()
    val viewH      = viewSize.height.toFloat()
    val baseScale  = min(viewW / source.width, viewH / source.height)
    val totalScale = baseScale * scale
    val centerX    = (viewW - source.width  * totalScale) / 2f + offset.x
    val centerY    = (viewH - source.height * totalScale) / 2f + offset.y

    val srcLeft   = ((cropBoxRect.left   - centerX) / totalScale).coerceIn(0f, source.width.toFloat())
    val srcTop    = ((cropBoxRect.top    - centerY) / totalScale).coerceIn(0f, source.height.toFloat())
    val srcRight  = ((cropBoxRect.right  - centerX) / totalScale).coerceIn(0f, source.width.toFloat())
    val srcBottom = ((cropBoxRect.bottom - centerY) / totalScale).coerceIn(0f, source.height.toFloat())

    // Source coordinates are truncated to Int, and the width and height are held at 1 or more, so
    // createBitmap never gets a zero or negative size.
    return Bitmap.createBitmap(
        source,
        srcLeft.toInt(), srcTop.toInt(),
        (srcRight - srcLeft).toInt().coerceAtLeast(1),
        (srcBottom - srcTop).toInt().coerceAtLeast(1),
    )
}

/**
 * A solid-colored bitmap that gives the previews an image without loading resources.
 */
private fun previewBitmap(w: Int = 600, h: Int = 800): Bitmap {
    val b = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888)
    b.eraseColor(0xFF50648C.toInt())
    return b
}

@Preview
@Composable
fun PreviewMagicFxSingleCropScreen() = FilmixTheme {
    MagicFxSingleCropScreen(bitmap = previewBitmap())
}

@Preview
@Composable
fun PreviewCropNavBar() = FilmixTheme {
    CropNavBar(title = "Crop", onBack = {})
}

@Preview
@Composable
fun PreviewCropViewFreeForm() = FilmixTheme {
    // freeForm is true, so the starting box follows the bitmap's 600x800 shape. The 1f aspect only
    // reaches the controller's currentAspectRatio.
    CropView(
        bitmap = previewBitmap(),
        aspectRatio = 1f,
        cropController = remember { CropController() },
        cropTrigger = 0,
        onCropped = {},
        freeForm = true,
    )
}
