/*
 * Lays out the video editor's preview. A box sized to the video aspect ratio hosts the native
 * AmLiveWindow surface and stacks optional editing overlays above it, each shown only when its
 * flag or clip argument is set. Every overlay takes positions and sizes as fractions of the
 * preview box and reports edits through callbacks in the same fractional units. The caller owns
 * the real values and passes them back on the next composition. The overlays keep local mutable
 * copies keyed on the incoming arguments, so gestures redraw at once while a changed argument
 * resets the copy. The GIF watermark overlay uses the rotatedCorner helper both to place its
 * corner icons and to hit-test its scale handle.
 */
package com.jalvomex.editor.slideshow.songs.record.album.ui.videoedit.videotimelineviewcontroller.timelineviewcontroller.timelinemainvc

import android.widget.FrameLayout
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.gestures.detectDragGestures
import androidx.compose.foundation.gestures.detectTransformGestures
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.absoluteOffset
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.size
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableFloatState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.PathEffect
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.graphics.drawscope.withTransform
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.layout.onSizeChanged
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.IntSize
import androidx.compose.ui.unit.dp
import androidx.compose.ui.viewinterop.AndroidView
import com.jalvomex.editor.slideshow.songs.record.album.R
import com.jalvomex.editor.slideshow.songs.record.album.ui.videoedit.videotimelineviewcontroller.timelineviewcontroller.timelineview.overlay.DrawingBoard
import com.jalvomex.editor.slideshow.songs.record.album.ui.videoedit.videotimelineviewcontroller.timelineviewcontroller.timelineview.overlay.DrawingBoardState
import com.jalvomex.editor.slideshow.songs.record.album.ui.videoedit.videotimelineviewcontroller.timelineviewcontroller.timelineview.sticker.StickerBorderOverlay
import com.jalvomex.editor.slideshow.songs.record.album.ui.videoedit.videotimelineviewcontroller.timelineviewcontroller.timelineview.sticker.StickerBorderType
import com.obsavel.libvideoeditorunity.YZPlayerClip
import hl.productor.aveditor.AmLiveWindow
import kotlin.math.atan2
import kotlin.math.cos
import kotlin.math.sin
import kotlin.math.sqrt

/**
 * 视频预览区域。
 *
 * 结构：
 * 1. 背景
 * 2. AndroidView: AmLiveWindow（外部通过 onLiveWindowCreated 回调获取 amLiveWindow）
 * 3. 加载状态: 未就绪时显示 CircularProgressIndicator
 * 4. DrawingBoard 绘制层
 * 5. 马赛克、画中画、贴纸、水印、自定义蒙版等叠加控制层
 *
 * @param isReady 播放器是否就绪
 * @param onLiveWindowCreated AmLiveWindow 创建后的回调
 * @param drawingState DrawingBoard 状态
 */
@Composable
fun VideoPreviewArea(
    isActive: Boolean,
    isReady: Boolean,
    aspectRatio: Float = 9f / 16f, // 视频宽高比（width/height），默认 0.5625
    onLiveWindowCreated: (AmLiveWindow) -> Unit,
    onPlayToggle: () -> Unit,
    drawingState: DrawingBoardState? = null,
    // 马赛克拖拽矩形覆盖层状态
    showMosaic: Boolean = false,
    mosaicCenterX: Float = 0.5f,
    mosaicCenterY: Float = 0.5f,
    mosaicWidth: Float = 0.4f,
    mosaicHeight: Float = 0.27f,
    onMosaicRectChange: (Float, Float, Float, Float) -> Unit = { _, _, _, _ -> },
    // 画中画叠加素材边框控制
    mainClip: YZPlayerClip? = null,
    clipCenterX: Float = 0.5f,
    clipCenterY: Float = 0.5f,
    clipWidth: Float = 0.25f,
    clipHeight: Float = 0.25f,
    onClipBorderChange: (Float, Float, Float, Float) -> Unit = { _, _, _, _ -> },
    onClipDelete: () -> Unit = {},
    // 贴纸/文字边框控制
    stickerClip: YZPlayerClip? = null,
    borderType: StickerBorderType = StickerBorderType.OVERLAY,
    stickerX: Float = 0.5f,
    stickerY: Float = 0.5f,
    stickerWidth: Float = 0.2f,
    stickerHeight: Float = 0.2f,
    stickerRotation: Float = 0f,
    stickerText: String = "",
    stickerTextColor: Int = 0xFFFFFFFF.toInt(),
    stickerAlpha: Float = 1f,
    stickerBlend: Int = 0,
    stickerShadow: Float = 0f,
    stickerBold: Boolean = false,
    stickerItalic: Boolean = false,
    stickerUnderline: Boolean = false,
    stickerSpacing: Float = 0f,
    stickerTextAlign: TextAlign = TextAlign.Center,
    stickerLayer: Int = 0,
    onStickerTransform: (Float, Float, Float, Float, Float) -> Unit = { _, _, _, _, _ -> },
    onStickerTap: () -> Unit = {},
    onStickerDrag: () -> Unit = {},
    onStickerDelete: () -> Unit = {},
    // 水印选中/删除控制
    showWatermark: Boolean = false,
    watermarkCenterX: Float = 0.5f,
    watermarkCenterY: Float = 0.85f,
    watermarkWidth: Float = 0.15f,
    watermarkHeight: Float = 0.15f,
    watermarkRotation: Float = 0f,
    isGifWatermark: Boolean = false,
    onWatermarkDelete: () -> Unit = {},
    onWatermarkTransform: (Float, Float, Float, Float, Float) -> Unit = { _, _, _, _, _ -> },
    onWatermarkSize: (IntSize) -> Unit = {},
    // 自定义蒙版：整体变换回调（缩放、X 平移、Y 平移、旋转）
    onCustomMaskChange: ((Float, Float, Float, Float) -> Unit)? = null,
    // 自定义蒙版边框控制
    showMaskBorder: Boolean = false,
    customMaskId: Int = 0,
    maskX: Float = 0.5f,
    maskY: Float = 0.5f,
    maskWidth: Float = 0.4f,
    maskHeight: Float = 0.4f,
    maskScaleX: Float = 0.4f,
    maskScaleY: Float = 0f,
    maskRotation: Float = 0f,
    onMaskChange: (Float, Float, Float, Float) -> Unit = { _, _, _, _ -> },
    onMaskDrag: (Float, Float) -> Unit = { _, _ -> },
    onMaskRotate: (Float) -> Unit = {},
    onMaskDone: () -> Unit = {},
    modifier: Modifier = Modifier
) {
    // The outer box takes the caller's modifier and centers the aspect-ratio box inside it, so any
    // spare space on the sides or above and below shows the edit background color.
    Box(
        modifier = modifier.background(EditBgColor),
        contentAlignment = Alignment.Center
    ) {

        // 自定义蒙版变换手势（缩放、平移、旋转），平移量按画面尺寸归一化
        val maskDragModifier = if (onCustomMaskChange != null) {
            // Keyed on the callback, so passing a different lambda restarts the gesture detector.
            // Passing null leaves the picture box with no transform gesture at all.
            Modifier.pointerInput(onCustomMaskChange) {
                // Each event reports deltas, not totals. Zoom is a multiplicative factor where 1
                // means no change, and rotation is the degrees turned since the last event. Pan is
                // divided by the picture box size, so a 54 px drag in a 1080 px wide box arrives
                // as 0.05. With panZoomLock off, rotation is delivered alongside pan and zoom.
                detectTransformGestures(panZoomLock = false) { _, pan, zoom, rotation ->
                    onCustomMaskChange(zoom, pan.x / size.width, pan.y / size.height, rotation)
                }
            }
        } else Modifier

        // 画面区域：按宽高比布局，并上报尺寸
        val watermarkModifier = Modifier
            .aspectRatio(aspectRatio)
            .graphicsLayer { clip = true }
            .onSizeChanged(onWatermarkSize)
            .graphicsLayer { clip = false }

        // 视频画面区域 Box（AndroidView + 叠加层）
        Box(
            modifier = watermarkModifier.then(maskDragModifier),
            contentAlignment = Alignment.Center
        ) {
            // onLiveWindowCreated 回调在 factory 中立即触发
            AndroidView(
                factory = { ctx ->
                    val frameLayout = FrameLayout(ctx)
                    val liveWindow = AmLiveWindow(ctx)
                    frameLayout.addView(
                        liveWindow,
                        FrameLayout.LayoutParams(
                            FrameLayout.LayoutParams.MATCH_PARENT,
                            FrameLayout.LayoutParams.MATCH_PARENT
                        )
                    )
                    onLiveWindowCreated(liveWindow)
                    frameLayout
                },
                modifier = Modifier.fillMaxSize()
            )

            // 加载状态（覆盖层）：未就绪时显示
            if (!isReady) {
                // Drawn above the live window and centered by the parent box. It disappears as
                // soon as isReady becomes true, while the live window created by the factory stays
                // in place.
                CircularProgressIndicator(
                    modifier = Modifier.size(40.dp),
                    color = EditToolSelectedColor
                )
            }

            // DrawingBoard 绘制层
            drawingState?.let { state ->
                DrawingBoard(
                    state = state,
                    modifier = Modifier.fillMaxSize()
                )
            }

            // 马赛克拖拽矩形覆盖层
            if (showMosaic) {
                // Each overlay below fills the picture box, so its fractional coordinates map onto
                // the same area as the video frame. Overlays declared later are drawn above
                // earlier ones.
                MosaicDragOverlay(
                    centerX = mosaicCenterX,
                    centerY = mosaicCenterY,
                    width = mosaicWidth,
                    height = mosaicHeight,
                    onRectChange = onMosaicRectChange,
                    modifier = Modifier.fillMaxSize()
                )
            }

            // 画中画叠加素材边框与拖拽控制
            if (mainClip != null) {
                // The clip object is only used as the visibility test. The border geometry comes
                // from the clipCenter and clip size arguments.
                OverlayClipBorderOverlay(
                    centerX = clipCenterX,
                    centerY = clipCenterY,
                    width = clipWidth,
                    height = clipHeight,
                    onRectChange = onClipBorderChange,
                    onDelete = onClipDelete,
                    modifier = Modifier.fillMaxSize()
                )
            }

            // 贴纸/文字边框控制
            if (stickerClip != null) {
                // The sticker clip is passed as boxKey, and the sticker position, size and
                // rotation are passed as initial values. onStickerDrag is passed as
                // onTransformEnd, and onStickerTap as onTap.
                StickerBorderOverlay(
                    boxKey = stickerClip,
                    type = borderType,
                    initialCx = stickerX,
                    initialCy = stickerY,
                    initialW = stickerWidth,
                    initialH = stickerHeight,
                    initialRot = stickerRotation,
                    text = stickerText,
                    alpha = stickerAlpha,
                    textAlign = stickerTextAlign,
                    onTransform = onStickerTransform,
                    onTransformEnd = onStickerDrag,
                    onDelete = onStickerDelete,
                    onTap = onStickerTap,
                    modifier = Modifier.fillMaxSize()
                )
            }

            // 水印选中控制：GIF 水印可移动/缩放/旋转，其余仅显示删除按钮
            if (showWatermark) {
                // Both branches place controls from the same watermark center and size. Only the
                // GIF branch reports transforms; the other offers deletion alone.
                if (isGifWatermark) {
                    WatermarkGifControlOverlay(
                        centerX = watermarkCenterX,
                        centerY = watermarkCenterY,
                        width = watermarkWidth,
                        height = watermarkHeight,
                        rotation = watermarkRotation,
                        onDelete = onWatermarkDelete,
                        onTransformChange = onWatermarkTransform,
                        modifier = Modifier.fillMaxSize()
                    )
                } else {
                    WatermarkDeleteButton(
                        centerX = watermarkCenterX,
                        centerY = watermarkCenterY,
                        width = watermarkWidth,
                        height = watermarkHeight,
                        onDelete = onWatermarkDelete,
                        modifier = Modifier.fillMaxSize()
                    )
                }
            }

            // 自定义蒙版边框
            if (showMaskBorder && customMaskId != 0) {
                // Shown only when a mask id other than 0 is set. The picture-in-picture clip
                // center and size are passed as offset and clip dimensions, maskScaleX feeds scale
                // and maskScaleY feeds gradient. onMaskRotate is wired to gradient change and
                // onMaskDone to gesture start.
                CustomMaskBorderOverlay(
                    maskType = customMaskId,
                    centerX = maskX,
                    centerY = maskY,
                    scale = maskScaleX,
                    rectW = maskWidth,
                    rectH = maskHeight,
                    gradient = maskScaleY,
                    rotation = maskRotation,
                    offsetX = clipCenterX,
                    offsetY = clipCenterY,
                    clipW = clipWidth,
                    clipH = clipHeight,
                    onTransform = onMaskChange,
                    onRectResize = onMaskDrag,
                    onGradientChange = onMaskRotate,
                    onGestureStart = onMaskDone,
                    modifier = Modifier.fillMaxSize()
                )
            }
        }
    }
}

/**
 * 马赛克拖拽矩形覆盖层。
 *
 * 在预览 Box 内绘制白色矩形边框 + 四角手柄，用户直接拖拽，
 * 实时更新 mosaicCenterX/Y/Width/Height。
 *
 * 交互：
 * - 拖拽右下角手柄：缩放矩形
 * - 拖拽其它位置：移动整个矩形
 *
 * @param centerX 矩形中心 X（0-1）
 * @param centerY 矩形中心 Y（0-1）
 * @param width 矩形宽度（0-1）
 * @param height 矩形高度（0-1）
 * @param onRectChange 拖拽回调
 */
@Composable
fun MosaicDragOverlay(
    centerX: Float,
    centerY: Float,
    width: Float,
    height: Float,
    onRectChange: (Float, Float, Float, Float) -> Unit,
    modifier: Modifier = Modifier
) {
    // 用 remember 保存当前矩形状态，避免闭包捕获过期值
    val cx by rememberUpdatedState(remember(centerX) { mutableFloatStateOf(centerX) })
    // Each remember is keyed on its argument, so a new value from the caller replaces the local
    // state object and drops any local drag not yet echoed back. While the argument stays the
    // same, drags accumulate locally.
    val cy by rememberUpdatedState(remember(centerY) { mutableFloatStateOf(centerY) })
    val w by rememberUpdatedState(remember(width) { mutableFloatStateOf(width) })
    val h by rememberUpdatedState(remember(height) { mutableFloatStateOf(height) })
    // 是否正在拖拽右下角手柄（true=缩放, false=移动）
    val isDragging = remember { mutableStateOf(false) }

    // The pointer handler is installed once with key Unit, so it reads cx, cy, w and h through the
    // delegates on every event to reach the current state objects.
    Canvas(
        modifier = modifier
            .pointerInput(Unit) {
                // A drag that starts within 20 dp of the bottom-right corner resizes; this is the
                // 10 dp handle radius doubled, compared as squares. Any other start point, even
                // outside the rectangle, moves it.
                detectDragGestures(
                    onDragStart = { start ->
                        val right = (cx.floatValue + w.floatValue / 2f) * size.width
                        val bottom = (cy.floatValue + h.floatValue / 2f) * size.height
                        val dx = start.x - right
                        val dy = start.y - bottom
                        val handleRadius = 10.dp.toPx()
                        isDragging.value = dx * dx + dy * dy < handleRadius * handleRadius * 4f
                    },
                    onDrag = { change, dragAmount ->
                        change.consume()
                        val dx = dragAmount.x / size.width
                        val dy = dragAmount.y / size.height
                        if (isDragging.value) {
                            // 左上角固定，宽高随右下角变化
                            w.floatValue += dx
                            // Shifting the center by half the size change keeps the left and top
                            // edges fixed. With cx 0.5 and w 0.4 the left edge is 0.3; a drag of
                            // 0.1 gives w 0.5 and cx 0.55, so the left edge stays 0.3 and the
                            // right edge moves from 0.7 to 0.8.
                            h.floatValue += dy
                            cx.floatValue += dx / 2f
                            cy.floatValue += dy / 2f
                        } else {
                            // Moving adds the same fractional delta to the center. Neither branch
                            // bounds the values, which go to onRectChange as they are.
                            cx.floatValue += dx
                            cy.floatValue += dy
                        }
                        onRectChange(cx.floatValue, cy.floatValue, w.floatValue, h.floatValue)
                    }
                )
            }
    ) {
        // Width fractions scale by the canvas width and height fractions by its height, the same
        // mapping the hit test in onDragStart uses.
        val w2 = size.width
        val h2 = size.height

        // drawRect 用实际像素值绘制
        val left = (cx.floatValue - w.floatValue / 2f) * w2
        val top = (cy.floatValue - h.floatValue / 2f) * h2
        val right = (cx.floatValue + w.floatValue / 2f) * w2
        val bottom = (cy.floatValue + h.floatValue / 2f) * h2

        // 绘制白色矩形边框
        drawRect(
            color = Color.White,
            topLeft = Offset(left, top),
            size = Size(right - left, bottom - top),
            style = Stroke(width = 2.dp.toPx())
        )

        // 绘制四角拖拽手柄（白色圆点）
        val handleRadius = 6.dp.toPx()
        // All four corners get a 6 dp white dot, but only the bottom-right one starts a resize;
        // the other three are visual.
        listOf(
            Offset(left, top),
            Offset(right, top),
            Offset(left, bottom),
            Offset(right, bottom)
        ).forEach { corner ->
            drawCircle(
                color = Color.White,
                radius = handleRadius,
                center = corner
            )
        }

        // 绘制右下角手柄稍大（视觉提示可缩放方向）
        val primaryColor = Color(0xFF1092E4)
        // Drawn after the white dots, so the 10 dp blue circle covers the bottom-right dot. Its
        // radius matches the handleRadius used in the hit test.
        drawCircle(
            color = primaryColor,
            radius = 10.dp.toPx(),
            center = Offset(right, bottom)
        )
    }
}
/**
 * Shows a thin border around the picture-in-picture clip. It turns pan and pinch gestures anywhere
 * in the preview into new center and size values for the caller.
 */
@Composable
fun OverlayClipBorderOverlay(
    centerX: Float,
    centerY: Float,
    width: Float,
    height: Float,
    onRectChange: (Float, Float, Float, Float) -> Unit,
    onDelete: () -> Unit,
    modifier: Modifier = Modifier
) {
    // Keyed remembers reset to the caller's values whenever those change. Between changes,
    // gestures mutate these states and the canvas redraws from them.
    val cx = remember(centerX) { mutableFloatStateOf(centerX) }
    val cy = remember(centerY) { mutableFloatStateOf(centerY) }
    val w = remember(width) { mutableFloatStateOf(width) }
    val h = remember(height) { mutableFloatStateOf(height) }

    Canvas(modifier = modifier.fillMaxSize().pointerInput(Unit) {
        // Pan adds a fraction of the box size to the center. Zoom multiplies width and height
        // alike, so a pinch of 1.1 turns 0.25 × 0.25 into 0.275 × 0.275. Rotation is ignored and
        // nothing is clamped.
        detectTransformGestures { _, pan, zoom, _ ->
            cx.floatValue += pan.x / size.width
            cy.floatValue += pan.y / size.height
            w.floatValue *= zoom
            h.floatValue *= zoom
            onRectChange(cx.floatValue, cy.floatValue, w.floatValue, h.floatValue)
        }
    }) {
        val sw = size.width
        val sh = size.height
        val cxPx = cx.floatValue * sw
        val cyPx = cy.floatValue * sh
        // 宽高均按容器高度换算为像素
        val halfW = (w.floatValue / 2) * sh
        val halfH = (h.floatValue / 2) * sh
        // In a 1080 × 1920 box, cx 0.5 and w 0.25 give cxPx 540 and halfW 240, so the border spans
        // 300 to 780 px horizontally.
        val l = cxPx - halfW
        val t = cyPx - halfH
        val r = cxPx + halfW
        val bb = cyPx + halfH
        // A 1 dp stroke with no fill, so the video stays visible inside the border.
        drawRect(color = Color.White, topLeft = Offset(l, t), size = androidx.compose.ui.geometry.Size(r - l, bb - t), style = Stroke(width = 1.dp.toPx()))
    }
}
/**
 * Places a delete icon on the top-right corner of an unrotated watermark rectangle. It measures
 * its own box to convert fractions into pixels.
 */
@Composable
private fun WatermarkDeleteButton(
    centerX: Float,
    centerY: Float,
    width: Float,
    height: Float,
    onDelete: () -> Unit,
    modifier: Modifier = Modifier
) {
    // Starts at zero and is filled by onSizeChanged after the first layout. The first composition
    // therefore draws nothing, and the next one positions the icon.
    var boxSize by remember { mutableStateOf(IntSize.Zero) }
    val density = LocalDensity.current
    // The 32 dp box is the touch target; the 13 dp value sizes the drawn icon inside it.
    val iconSizeDp = 32.dp
    val iconSizeDpValue = 13.dp
    var iconOffsetXPx = with(density) { iconSizeDpValue.toPx() }

    Box(
        modifier = modifier.onSizeChanged { boxSize = it },
        contentAlignment = Alignment.TopStart
    ) {
        val w = boxSize.width.toFloat()
        val h = boxSize.height.toFloat()
        // Returning from the Box content skips the icon until the box has been measured, so no
        // position is computed from a zero size.
        if (w <= 0 || h <= 0) return@Box

        val iconHalf = with(density) { iconSizeDp.toPx() / 2f }
        // 水印右上角像素坐标 → 减半图标大小让图标中心在角点
        val iconCenterX = (centerX + width / 2f) * w
        // In a 1080 × 1920 box, center (0.5, 0.85) and size 0.15 × 0.15 put the corner at x =
        // 0.575 × 1080 = 621 px and y = 0.775 × 1920 = 1488 px. Subtracting half the 32 dp target
        // centers the icon box on that point.
        val iconCenterY = (centerY - height / 2f) * h
        val iconXDp = with(density) { (iconCenterX - iconHalf).toDp() }
        val iconYDp = with(density) { (iconCenterY - iconHalf).toDp() }

        // Remembered so the click source survives recomposition. With indication null, the tap
        // shows no ripple.
        val interactionSource = remember { MutableInteractionSource() }

        // 删除按钮 — 使用 absoluteOffset 确保坐标在子组件本地坐标系中应用
        Box(
            modifier = Modifier
                .absoluteOffset(x = iconXDp, y = iconYDp)
                .size(iconSizeDp)
                .clickable(
                    interactionSource = interactionSource,
                    indication = null,
                    onClick = { onDelete() }
                ),
            contentAlignment = Alignment.Center
        ) {
            // Color.Unspecified keeps the drawable's own colors instead of tinting it.
            Icon(
                painter = painterResource(R.drawable.sticker_ic_delete),
                contentDescription = "删除水印",
                modifier = Modifier.size(iconSizeDpValue),
                tint = Color.Unspecified
            )
        }
    }
}

// ---------------------------------------------------------------------------
// Watermark GIF control overlay:
//   - Dashed border drawn with rotation
//   - Delete button at the rotated top-right corner
//   - Dragging near the rotated bottom-right handle scales and rotates,
//     dragging elsewhere moves the watermark
// ---------------------------------------------------------------------------

@Composable
private fun WatermarkGifControlOverlay(
    centerX: Float,
    centerY: Float,
    width: Float,
    height: Float,
    rotation: Float,
    onDelete: () -> Unit,
    onTransformChange: (Float, Float, Float, Float, Float) -> Unit,
    modifier: Modifier = Modifier
) {
    // Keyed on the caller's values: a new argument replaces the local state, otherwise drags keep
    // editing these copies. The copies drive both the canvas and the positioned icons.
    val cx = remember(centerX) { mutableFloatStateOf(centerX) }
    val cy = remember(centerY) { mutableFloatStateOf(centerY) }
    val w = remember(width) { mutableFloatStateOf(width) }
    val h = remember(height) { mutableFloatStateOf(height) }
    val rot = remember(rotation) { mutableFloatStateOf(rotation) }
    // Set in onDragStart and held for the whole drag. True means the gesture scales and rotates;
    // false means it moves the center.
    val isScaleDrag = remember { mutableStateOf(false) }
    // The start handle is the corner position when a scale drag begins. The current handle follows
    // the finger by summing drag deltas, so scale and angle are always measured against the start,
    // not step by step.
    val scaleStartHandle = remember { mutableStateOf(Offset.Zero) }
    val scaleCurrentHandle = remember { mutableStateOf(Offset.Zero) }
    // Width, height and rotation captured at drag start. Each scale step applies to these
    // snapshots rather than the live values, so changes do not compound across events.
    val scaleStartW = remember { mutableFloatStateOf(width) }
    val scaleStartH = remember { mutableFloatStateOf(height) }
    val scaleStartRotation = remember { mutableFloatStateOf(rotation) }

    var boxSize by remember { mutableStateOf(IntSize.Zero) }
    val density = LocalDensity.current
    val handleSizeDp = 28.dp
    val iconSizeDp = 28.dp
    // Half of the 28 dp handle. Subtracting it from a corner position centers the 28 dp icon box
    // on that corner.
    val handleHalf = with(density) { handleSizeDp.toPx() / 2f }
    val iconSize = 13.dp

    Box(
        modifier = modifier.onSizeChanged { boxSize = it },
        contentAlignment = Alignment.TopStart
    ) {
        // Canvas: dashed border with rotation
        Canvas(
            modifier = Modifier
                .fillMaxSize()
                .pointerInput(Unit) {
                    // The canvas covers the whole preview, so this detector sees drags starting
                    // anywhere, not only inside the watermark.
                    detectDragGestures(
                        onDragStart = { startPos ->
                            val cornerPos = rotatedCorner(centerX = cx, centerY = cy, width = w, height = h,
                                rotation = rot,
                                containerWidth = this@pointerInput.size.width.toFloat(), containerHeight = this@pointerInput.size.height.toFloat(),
                                sx = 1f, sy = 1f)
                            val dx = startPos.x - cornerPos.x
                            val dy = startPos.y - cornerPos.y
                            // Hit radius in raw pixels
                            isScaleDrag.value = (dx * dx + dy * dy) < (28f * 28f * 4f)
                            if (isScaleDrag.value) {
                                // A start within 56 px of the rotated bottom-right corner,
                                // compared as squares against 28 × 28 × 4, selects scaling. Only
                                // then are the handle and size snapshots taken.
                                scaleStartHandle.value = cornerPos
                                scaleCurrentHandle.value = cornerPos
                                scaleStartW.floatValue = w.floatValue
                                scaleStartH.floatValue = h.floatValue
                                scaleStartRotation.floatValue = rot.floatValue
                            }
                        },
                        onDrag = { change, dragAmount ->
                            change.consume()
                            val cw = this@pointerInput.size.width.toFloat()
                            val ch = this@pointerInput.size.height.toFloat()
                            if (!isScaleDrag.value) {
                                // Moving shifts the center by the drag as a fraction of the
                                // container and keeps it between 0.01 and 0.99. The center stays
                                // inside the frame while the edges may extend past it.
                                cx.floatValue += dragAmount.x / cw
                                cy.floatValue += dragAmount.y / ch
                                cx.floatValue = cx.floatValue.coerceIn(0.01f, 0.99f)
                                cy.floatValue = cy.floatValue.coerceIn(0.01f, 0.99f)
                            } else {
                                // The accumulated finger position, compared with the start handle
                                // relative to the current center.
                                scaleCurrentHandle.value += dragAmount
                                val cxPx = cx.floatValue * cw
                                val cyPx = cy.floatValue * ch
                                val origDx = scaleStartHandle.value.x - cxPx
                                val origDy = scaleStartHandle.value.y - cyPx
                                val currDx = scaleCurrentHandle.value.x - cxPx
                                val currDy = scaleCurrentHandle.value.y - cyPx

                                // Suppose the handle starts 100 px right of center and the finger
                                // ends 200 px straight below it. The distance ratio is 2 and the
                                // angle change is +90 degrees, so width and height double from
                                // their snapshots and rotation becomes the start rotation plus 90.
                                val origDist = sqrt(origDx * origDx + origDy * origDy)
                                val currDist = sqrt(currDx * currDx + currDy * currDy)

                                // Skips the update when the start handle sits within half a pixel
                                // of the center, where the ratio would divide by nearly zero.
                                // onTransformChange still receives the current values after every
                                // drag event in either mode.
                                if (origDist > 0.5f) {
                                    val scale = currDist / origDist
                                    val origAngle = atan2(origDy, origDx)
                                    val currAngle = atan2(currDy, currDx)
                                    val rotDelta = (currAngle - origAngle)

                                    // Width and height are clamped to 0.02–0.95 separately, so at
                                    // a bound the proportions can change: 0.5 × 0.3 scaled by 2
                                    // becomes 0.95 × 0.6.
                                    w.floatValue = (scaleStartW.floatValue * scale).coerceIn(0.02f, 0.95f)
                                    h.floatValue = (scaleStartH.floatValue * scale).coerceIn(0.02f, 0.95f)
                                    // The reported rotation is the start rotation plus the turned
                                    // angle in degrees; it is not normalized to any range.
                                    rot.floatValue = scaleStartRotation.floatValue + Math.toDegrees(rotDelta.toDouble()).toFloat()
                                }
                            }
                            onTransformChange(cx.floatValue, cy.floatValue, w.floatValue, h.floatValue, rot.floatValue)
                        }
                    )
                }
        ) {
            val cw = size.width
            val ch = size.height
            val cxPx = cx.floatValue * cw
            val cyPx = cy.floatValue * ch
            // Half sizes use the canvas height for both width and height, as rotatedCorner does.
            // The corner icons therefore land on the drawn border's corners.
            val halfW = (w.floatValue * ch) / 2f
            val halfH = (h.floatValue * ch) / 2f

            // Dashes of 8 dp with 4 dp gaps, starting at phase 0.
            val dashPath = PathEffect.dashPathEffect(floatArrayOf(8.dp.toPx(), 4.dp.toPx()), 0f)

            // Rotation-aware dashed border via withTransform
            withTransform(
                transformBlock = {
                    rotate(rot.floatValue, pivot = Offset(cxPx, cyPx))
                }
            ) {
                // The rectangle is drawn unrotated around the center inside the transform. The
                // rotation about (cxPx, cyPx) then turns it by rot degrees, clockwise on screen
                // for positive values.
                drawRect(
                    color = Color.White,
                    topLeft = Offset(cxPx - halfW, cyPx - halfH),
                    size = androidx.compose.ui.geometry.Size(halfW * 2f, halfH * 2f),
                    style = Stroke(width = 1.5f.dp.toPx(), pathEffect = dashPath)
                )
            }
        }

        // The icons need the measured size. As with the plain delete button, they are skipped
        // until onSizeChanged has stored a non-zero size.
        val containerWidth = boxSize.width.toFloat()
        val containerHeight = boxSize.height.toFloat()
        if (containerWidth <= 0 || containerHeight <= 0) return@Box

        // Delete button at rotated top-right
        val deletePos = rotatedCorner(centerX = cx, centerY = cy, width = w, height = h,
            rotation = rot,
            containerWidth = containerWidth, containerHeight = containerHeight,
            sx = 1f, sy = -1f)
        // sy = -1 picks the corner above the center in the watermark's own frame, its top-right,
        // which follows the rotation.
        val deleteXDp = with(density) { (deletePos.x - handleHalf).toDp() }
        val deleteYDp = with(density) { (deletePos.y - handleHalf).toDp() }

        // Only this box is clickable. The adjust icon below has no pointer handling of its own, so
        // a drag on it reaches the canvas detector near the bottom-right corner.
        val deleteInteractionSource = remember { MutableInteractionSource() }
        Box(
            modifier = Modifier
                .absoluteOffset(x = deleteXDp, y = deleteYDp)
                .size(iconSizeDp)
                .clickable(
                    interactionSource = deleteInteractionSource,
                    indication = null,
                    onClick = { onDelete() }
                ),
            contentAlignment = Alignment.Center
        ) {
            Icon(
                painter = painterResource(R.drawable.sticker_ic_delete),
                contentDescription = "删除水印",
                modifier = Modifier.size(iconSize),
                tint = Color.Unspecified
            )
        }

        // Scale handle at rotated bottom-right
        val adjustPos = rotatedCorner(centerX = cx, centerY = cy, width = w, height = h,
            rotation = rot,
            containerWidth = containerWidth, containerHeight = containerHeight,
            sx = 1f, sy = 1f)
        // sx = 1, sy = 1 is the same bottom-right corner the hit test in onDragStart uses, so the
        // adjust icon marks where a scale drag must start.
        val adjustXDp = with(density) { (adjustPos.x - handleHalf).toDp() }
        val adjustYDp = with(density) { (adjustPos.y - handleHalf).toDp() }

        Box(
            modifier = Modifier
                .absoluteOffset(x = adjustXDp, y = adjustYDp)
                .size(iconSizeDp),
            contentAlignment = Alignment.Center
        ) {
            Icon(
                painter = painterResource(R.drawable.sticker_ic_adjust),
                contentDescription = "缩放旋转水印",
                modifier = Modifier.size(iconSize),
                tint = Color.Unspecified
            )
        }
    }
}

// ---------------------------------------------------------------------------
// Helper: rotated corner position in container pixels
// ---------------------------------------------------------------------------

private fun rotatedCorner(
    centerX: MutableFloatState,
    centerY: MutableFloatState,
    width: MutableFloatState,
    height: MutableFloatState,
    rotation: MutableFloatState,
    containerWidth: Float,
    containerHeight: Float,
    sx: Float,
    sy: Float
): Offset {
    // Returns one corner of the rotated rectangle in container pixels. sx and sy (±1) pick the
    // corner in the rectangle's own frame, and the states are read at call time.
    val cx = centerX.floatValue * containerWidth
    val cy = centerY.floatValue * containerHeight
    // Width and height fractions are both taken of the container height, matching the border drawn
    // by the GIF overlay.
    val halfW = (width.floatValue * containerHeight) / 2f
    val halfH = (height.floatValue * containerHeight) / 2f
    val rotRad = Math.toRadians(rotation.floatValue.toDouble()).toFloat()
    val cosA = cos(rotRad).toFloat()
    // Screen y grows downward, so positive angles turn clockwise, the same direction as
    // DrawScope.rotate.
    val sinA = sin(rotRad).toFloat()

    val localX = sx * halfW
    val localY = sy * halfH

    // 2D rotation of the local corner about the center. With halfW 100, halfH 50 and rotation 90
    // degrees, the bottom-right corner (100, 50) maps to (cx − 50, cy + 100).
    return Offset(
        x = cx + localX * cosA - localY * sinA,
        y = cy + localX * sinA + localY * cosA
    )
}
