/*
 * Renders one image-upload slot for an AI effect screen: a dashed placeholder with an add icon and
 * an optional hint when nothing is picked, or the picked image (a local bitmap first, otherwise a
 * remote URL) with optional delete and crop buttons. UploadItemBox picks the content scale and
 * which extras to show from the function type and the slot type. It hands bitmaps to
 * ZoomableImage, which keeps zoom, pan offset and container size as remembered state. Pinch and
 * pan gestures and layout size changes both pass through clampOffset, so the translated image
 * cannot leave the visible box.
 */
package com.jalvomex.editor.slideshow.songs.record.album.ui.magicfx.component

import android.graphics.Bitmap
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.gestures.awaitEachGesture
import androidx.compose.foundation.gestures.awaitFirstDown
import androidx.compose.foundation.gestures.detectTransformGestures
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.drawBehind
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.PathEffect
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.input.pointer.PointerEventPass
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.layout.onSizeChanged
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import coil3.compose.SubcomposeAsyncImage
import com.jalvomex.editor.slideshow.songs.record.album.R
import com.jalvomex.editor.slideshow.songs.record.album.ui.magicfx.model.AiFunctionType
import com.jalvomex.editor.slideshow.songs.record.album.util.BitmapUtils
import kotlin.math.max
import kotlin.math.min

@Composable
fun UploadItemBox(
    bitmap: Bitmap?,
    uploadItemType: UploadItemType,
    functionType: AiFunctionType,
    showCrop: Boolean,
    modifier: Modifier = Modifier,
    imageUrl: String = "",
    showHint: Boolean = false,
    onClick : () -> Unit = {},
    onDelete : () -> Unit = {},
    onCrop : () -> Unit = {}
) {

    // FUSION and ELEMENT fill the slot with Crop, and other types use Fit. The same value goes to
    // ZoomableImage, where clampOffset uses it to choose the larger or smaller fit factor.
    val imageContentScale = if (functionType == AiFunctionType.FUSION || functionType == AiFunctionType.ELEMENT) {
        ContentScale.Crop //融合功能二张图铺满
    } else {
        ContentScale.Fit
    }
    val strokeColor = Color.White.copy(alpha = 0.4f)


    // The tap handler wraps both the empty and the filled state, so tapping any part of the slot
    // calls onClick; the delete and crop icons have their own clickable handlers.
    Box(
        modifier = modifier.clickable {
            onClick()
        }
    ) {
        // The placeholder appears only when there is no bitmap and the URL is empty. When both are
        // given, the bitmap branch below wins over the URL.
        if (bitmap == null && imageUrl.isEmpty()) {
            EmptyUploadBox(functionType,uploadItemType,showHint, modifier = Modifier.fillMaxSize())
        } else {
            // This background box is drawn first as a sibling, so the image, icons and crop button
            // that follow are layered on top of it.
            Box(modifier = Modifier
                .fillMaxSize()
                .clip(RoundedCornerShape(16.dp))
                .background(color = Color(0xFF171719))
                .drawBehind {
                    // The stroke is centred on its path, so the rect is inset by half the stroke
                    // width and shrunk by the full width to keep it inside the clip. For example,
                    // a 100x100 px box with a 3 px stroke draws a 97x97 rect at (1.5, 1.5).
                    val strokeWidth = 1.5.dp.toPx()
                    val dashLength = 10.dp.toPx()
                    val gapLength = 5.dp.toPx()
                    val cornerRadius = 16.dp.toPx()
                    // The dash pattern is 10dp drawn, 5dp gap, starting at phase 0, with the same
                    // 16dp corner radius as the clip.
                    drawRoundRect(
                        color = strokeColor,
                        topLeft = Offset(strokeWidth / 2, strokeWidth / 2),
                        size = Size(
                            size.width - strokeWidth,
                            size.height - strokeWidth
                        ),
                        cornerRadius = androidx.compose.ui.geometry.CornerRadius(cornerRadius),
                        style = Stroke(
                            width = strokeWidth, pathEffect = PathEffect.dashPathEffect(
                                floatArrayOf(dashLength, gapLength), 0f
                            )
                        )
                    )
                })
            if (bitmap != null) {
                // Pinch zoom is enabled only for FUSION. The drag guide is shown only for FUSION
                // slots whose type is not ONE.
                ZoomableImage(bitmap,
                    zoomable = functionType == AiFunctionType.FUSION,
                    scale = imageContentScale,
                    showDragGuide = functionType == AiFunctionType.FUSION && uploadItemType != UploadItemType.ONE,
                    modifier = Modifier.fillMaxSize()
                )
            }else if(imageUrl.isNotEmpty()) {
                // Remote image path; the empty loading slot shows nothing while the URL loads, and
                // the clip matches the 16dp corners.
                SubcomposeAsyncImage(
                    model = imageUrl,
                    contentDescription = null,
                    modifier = Modifier
                        .fillMaxSize()
                        .clip(RoundedCornerShape(16.dp)),
                    loading = {},
                    contentScale = imageContentScale
                )
            }
            // The delete icon is placed in the top-end corner with no padding, and only for
            // ELEMENT.
            if (functionType == AiFunctionType.ELEMENT) {
                Icon(
                    painter = painterResource(R.drawable.album_ic_del),
                    contentDescription = null,
                    modifier = Modifier
                        .align(Alignment.TopEnd)
                        .size(20.dp)
                        .clickable { onDelete() },
                    tint = Color.Unspecified
                )
            }
            // Crop button: a 20dp half-transparent black circle inset 10dp from the bottom-end
            // corner, holding a 13dp icon.
            if (showCrop){
                Box(contentAlignment = Alignment.Center, modifier = Modifier
                    .padding(end = 10.dp,bottom = 10.dp)
                    .size(20.dp)
                    .clip(CircleShape)
                    .align(Alignment.BottomEnd)
                    .background(Color(0x80000000))
                    .clickable {
                        onCrop()
                    }) {
                    Icon(painter = painterResource(R.drawable.ic_aivideo_crop), modifier = Modifier.size(13.dp), contentDescription = null, tint = Color.Unspecified)
                }

            }

        }
    }
}


/**
 * Draws the empty slot with the same dashed border and fill as the filled state, an add icon, and
 * a hint line below it chosen from the function and slot type.
 */
@Composable
private fun EmptyUploadBox(
    functionType: AiFunctionType,
    uploadItemType: UploadItemType,
    showHint: Boolean = false,
    modifier: Modifier = Modifier,
) {
    val strokeColor = Color.White.copy(alpha = 0.4f)
    Box(
        modifier = modifier
            .clip(RoundedCornerShape(16.dp))
            .background(color = Color(0xFF171719))
            .drawBehind {
                val strokeWidth = 1.5.dp.toPx()
                val dashLength = 10.dp.toPx()
                val gapLength = 5.dp.toPx()
                val cornerRadius = 16.dp.toPx()
                drawRoundRect(
                    color = strokeColor,
                    topLeft = Offset(strokeWidth / 2, strokeWidth / 2),
                    size = Size(
                        size.width - strokeWidth,
                        size.height - strokeWidth
                    ),
                    cornerRadius = androidx.compose.ui.geometry.CornerRadius(cornerRadius),
                    style = Stroke(
                        width = strokeWidth, pathEffect = PathEffect.dashPathEffect(
                            floatArrayOf(dashLength, gapLength), 0f
                        )
                    )
                )
            }, contentAlignment = Alignment.Center
    ) {
        Column(

            horizontalAlignment = Alignment.CenterHorizontally,
            verticalArrangement = Arrangement.spacedBy(8.dp)
        ) {
            Icon(
                painter = painterResource(R.drawable.blend_ic_add),
                contentDescription = null,
                modifier = Modifier.size(29.dp),
                tint = Color.Unspecified
            )
            // Branches are tried in order, so the FRAME cases take priority, ELEMENT never reaches
            // the slot-side checks, and FUSION with ONE gets its own hint. For example, FRAME with
            // ONE matches nothing and falls to else, and ELEMENT shows text only when showHint is
            // true.
            val uploadHintText = when {
                functionType == AiFunctionType.FRAME && uploadItemType == UploadItemType.TWO_LEFT -> stringResource(R.string.hp557)
                functionType == AiFunctionType.FRAME && uploadItemType == UploadItemType.TWO_RIGHT -> stringResource(R.string.hp558)
                functionType == AiFunctionType.ELEMENT -> if (showHint) stringResource(R.string.hp740) else null
                uploadItemType == UploadItemType.TWO_LEFT -> stringResource(R.string.hp741)
                uploadItemType == UploadItemType.TWO_RIGHT -> stringResource(R.string.hp742)
                functionType == AiFunctionType.FUSION && uploadItemType == UploadItemType.ONE -> stringResource(R.string.hp675)
                else -> null
            }
            // A null hint leaves only the add icon in the column.
            if (uploadHintText != null) {
                Text(
                    text = uploadHintText,
                    color = Color.White.copy(alpha = 0.4f),
                    fontSize = 12.sp,
                    textAlign = TextAlign.Center, // 设置文本居中
                    modifier = Modifier.padding(horizontal = 8.dp)
                )
            }
        }
    }
}


/**
 * Shows a bitmap that can optionally be pinch-zoomed between 1x and 2x and panned, with the offset
 * clamped to the image's on-screen size. It can also overlay a guide image while a finger is down.
 */
@Composable
private fun ZoomableImage(
    bitmap: Bitmap,
    zoomable: Boolean = true,
    scale: ContentScale = ContentScale.Fit,
    showDragGuide: Boolean = false,
    modifier: Modifier = Modifier,
) {
    // These states are not keyed on bitmap, so zoom and offset carry over when a different bitmap
    // is passed to the same slot, until the next gesture or size change.
    var zoom by remember { mutableStateOf(1f) }
    var offset by remember { mutableStateOf(Offset.Zero) }
    var containerSize by remember { mutableStateOf(Size.Zero) }
    // 是否正在拖拽
    var isDragging by remember { mutableStateOf(false) }
    // Both sides are forced to at least 1 so the divisions in clampOffset never divide by zero for
    // an empty bitmap.
    val bitmapWidth = remember(bitmap) { bitmap.width.toFloat().coerceAtLeast(1f) }
    val bitmapHeight = remember(bitmap) { bitmap.height.toFloat().coerceAtLeast(1f) }


    // 每次变换后都裁剪偏移，避免图片拖出可视区域后难以恢复
    val zoomModifier = if (zoomable) {
        // Keying on bitmap and scale restarts the gesture detector when either changes, so the
        // captured bitmap sizes and scale stay current. Zoom, offset and containerSize are read
        // from state on each event.
        Modifier.pointerInput(bitmap, scale) {
            detectTransformGestures { _, pan, gestureZoom, _ ->
                val previousZoom = zoom
                // The zoom is multiplied by the pinch factor and clamped: 1.8 with a 1.5 pinch
                // gives 2.7, which is clamped to 2.0.
                val newZoom = (zoom * gestureZoom).coerceIn(1f, 2f)
                zoom = newZoom
                // Snapping back to 1x from a larger zoom re-centres the image. Otherwise the pan
                // is added and clamped for the new zoom, which also yields zero at 1x.
                offset = if (newZoom == 1f && previousZoom > 1f) {
                    Offset.Zero
                } else {
                    clampOffset(
                        bitmapWidth = bitmapWidth,
                        bitmapHeight = bitmapHeight,
                        scale = scale,
                        containerSize = containerSize,
                        pendingOffset = offset + pan,
                        currentZoom = newZoom
                    )
                }
            }
        }.then(
            if (showDragGuide) {
                // The constant key means this listener is not restarted when the bitmap changes.
                // Passing requireUnconsumed = false and reading the Final pass lets it see touches
                // that the transform detector has already consumed.
                Modifier.pointerInput("dragGuide") {
                    awaitEachGesture {
                        awaitFirstDown(requireUnconsumed = false)
                        // 手指按下监听，手指离开停止监听
                        isDragging = true
                        // The loop runs until no pointer is pressed, so isDragging stays true
                        // through a two-finger pinch until the last finger lifts.
                        do {
                            val event = awaitPointerEvent(pass = PointerEventPass.Final)
                        } while (event.changes.any { it.pressed })
                        isDragging = false
                    }
                }
            } else {
                Modifier
            }
        )
    } else {
        Modifier
    }

    // A new container size can shrink the allowed range, so the current offset is re-clamped
    // against it at the current zoom.
    Box(
        modifier = modifier
            .onSizeChanged { size ->
                containerSize = Size(size.width.toFloat(), size.height.toFloat())
                offset = clampOffset(
                    bitmapWidth = bitmapWidth,
                    bitmapHeight = bitmapHeight,
                    scale = scale,
                    containerSize = containerSize,
                    pendingOffset = offset,
                    currentZoom = zoom
                )
            }
            .then(zoomModifier)
            .clip(RoundedCornerShape(16.dp)),
        contentAlignment = Alignment.Center
    ) {
        // The drawn bitmap is remembered per bitmap and passed through BitmapUtils.scaleToMaxEdge
        // with 1600. clampOffset still uses the width and height of the bitmap that was passed in.
        val displayBitmap = remember(bitmap) { BitmapUtils.scaleToMaxEdge(bitmap, 1600) }
        // graphicsLayer scales around the centre by default and then translates, which is the
        // model clampOffset assumes when it allows half of the overflow each way.
        Image(
            bitmap = displayBitmap.asImageBitmap(),
            contentDescription = null,
            modifier = Modifier
                .fillMaxSize()
                .graphicsLayer(
                    scaleX = zoom,
                    scaleY = zoom,
                    translationX = offset.x,
                    translationY = offset.y
                ),
            contentScale = scale
        )
        // The guide spans the full width from the bottom-start corner, with a height twice its
        // width, since the aspect ratio is 0.5.
        if (showDragGuide && isDragging) {

            Image(painter = painterResource(R.drawable.ic_magic_fx_clip_model), contentDescription = null, modifier = Modifier
                .align(
                    alignment = Alignment.BottomStart,
                )
                .fillMaxWidth()
                .aspectRatio(0.5f), contentScale = ContentScale.FillWidth)
        }

    }
}

/**
 * 根据图片在容器内的实际显示尺寸限制拖动范围，避免图片整体移出可视区域。
 */
private fun clampOffset(
    bitmapWidth: Float,
    bitmapHeight: Float,
    scale: ContentScale,
    containerSize: Size,
    pendingOffset: Offset,
    currentZoom: Float
): Offset {
    // Before the first layout the container size is zero, and at 1x or less no pan is allowed, so
    // both cases return no offset.
    if (containerSize.width <= 0f || containerSize.height <= 0f) return Offset.Zero
    if (currentZoom <= 1f) return Offset.Zero

    // Example: a 1000x500 bitmap in a 300x300 box has factors 0.3 and 0.6. Fit takes 0.3, giving
    // 300x150, and at 2x that is 600x300, so maxX is 150 and maxY is 0. Crop takes 0.6, giving
    // 1200x600 at 2x, so maxX is 450 and maxY is 150.
    val widthFactor = containerSize.width / bitmapWidth
    val heightFactor = containerSize.height / bitmapHeight
    val baseBitmapScale = if (scale == ContentScale.Crop) {
        max(widthFactor, heightFactor)
    } else {
        min(widthFactor, heightFactor)
    }

    val scaledBitmapWidth = bitmapWidth * baseBitmapScale * currentZoom
    val scaledBitmapHeight = bitmapHeight * baseBitmapScale * currentZoom

    // The image is centred, so it can move by half its overflow on each side. A side smaller than
    // the container is clamped to 0, which blocks panning along that axis.
    val maxTranslationX = ((scaledBitmapWidth - containerSize.width) / 2f).coerceAtLeast(0f)
    val maxTranslationY = ((scaledBitmapHeight - containerSize.height) / 2f).coerceAtLeast(0f)

    return Offset(
        x = pendingOffset.x.coerceIn(-maxTranslationX, maxTranslationX),
        y = pendingOffset.y.coerceIn(-maxTranslationY, maxTranslationY)
    )
}

/**
 * Previews the empty FUSION slot of type ONE, which takes the FUSION/ONE hint branch with cropping
 * off.
 */
@UiPreview
@Composable
fun PreviewUploadItemBoxEmpty() {
    UploadItemBox(bitmap = null, uploadItemType = UploadItemType.ONE, modifier = Modifier.fillMaxSize(), functionType = AiFunctionType.FUSION, showCrop = false,)
}
