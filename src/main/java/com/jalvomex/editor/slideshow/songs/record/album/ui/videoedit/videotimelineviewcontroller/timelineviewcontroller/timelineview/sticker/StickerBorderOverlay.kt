/*
 * Draws an editable frame over a preview for a sticker, FX or text item, keeping its center, size
 * and rotation in local state as fractions of the container. Two pointer handlers share that
 * state. One records on each first touch whether it landed inside the frame, then calls
 * onTransformEnd after every finger lifts if anything changed. The other applies pan, pinch and
 * twist, clamps the results per type and reports each update through onTransform. FX width is a
 * fraction of container width, other types use a fraction of container height plus a 5dp inset per
 * side, and that rectangle drives both the drawn border and the click box.
 */
package com.jalvomex.editor.slideshow.songs.record.album.ui.videoedit.videotimelineviewcontroller.timelineviewcontroller.timelineview.sticker

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.gestures.awaitEachGesture
import androidx.compose.foundation.gestures.awaitFirstDown
import androidx.compose.foundation.gestures.detectTransformGestures
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.runtime.Composable
import androidx.compose.runtime.SideEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.rotate
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.layout.onSizeChanged
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.IntSize
import androidx.compose.ui.unit.dp

import com.jalvomex.editor.slideshow.songs.record.album.ui.theme.FilmixTheme

import timber.log.Timber

import kotlin.math.roundToInt

/** 最小包围盒尺寸（归一化） */
private const val MinSizeNorm = 0.08f

/**
 * 动效中心框（边框 + 触摸区域 + 手势处理）。
 *
 * 手势语义：
 * - 单指拖动：移动框（需起始于框内）
 * - 双指捏合：缩放框
 * - 双指旋转：旋转框（字幕/滚动字除外）
 *
 * @param boxKey 变化时重置本地的位置、尺寸与旋转
 * @param sizeKey 变化时重置本地尺寸
 * @param onTransform 手势更新时回调，传递当前最新值（cx, cy, w, h, rot）
 * @param onTransformEnd 所有手指抬起且本次手势发生过变换时回调
 */
@Composable
fun StickerBorderOverlay(
    boxKey: Any? = null,
    sizeKey: Any? = null,
    type: StickerBorderType,
    initialCx: Float,
    initialCy: Float,
    initialW: Float,
    initialH: Float,
    initialRot: Float = 0f,
    text: String = "",
    index: Int = -1,
    scale: Float = 1f,
    count: Int = 0,
    alpha: Float = 0f,
    enabled: Boolean = false,
    locked: Boolean = false,
    selected: Boolean = false,
    textAlign: TextAlign = TextAlign.Center,
    strokeWidth: Float = 0f,
    onTransform: (cx: Float, cy: Float, w: Float, h: Float, rot: Float) -> Unit,
    onTransformEnd: () -> Unit = {},
    onDelete: () -> Unit,
    onTap: () -> Unit = {},
    onClick: () -> Unit = {},
    modifier: Modifier = Modifier,
) {
    // Local copies are the working values during gestures. They reset to the initial arguments
    // only when boxKey changes, so a new initialCx passed with the same boxKey is ignored.
    var localCx by remember(boxKey) { mutableFloatStateOf(initialCx) }
    var localCy by remember(boxKey) { mutableFloatStateOf(initialCy) }
    // Size also resets when only sizeKey changes, so the caller can replace width and height while
    // keeping position and rotation.
    var localW  by remember(boxKey, sizeKey) { mutableFloatStateOf(initialW) }
    var localH  by remember(boxKey, sizeKey) { mutableFloatStateOf(initialH) }
    var localRot by remember(boxKey) { mutableFloatStateOf(initialRot) }

    // 字幕 minW/minH：记录初始尺寸，作为字幕缩放的最小尺寸
    val subtitleMinW = remember(boxKey, sizeKey) { initialW }
    // Together with subtitleMinW this holds the size at the last key change, so a pinch can
    // enlarge a subtitle but never shrink it below that size.
    val subtitleMinH = remember(boxKey, sizeKey) { initialH }

    // Stays IntSize.Zero until first layout. Until then gestures do nothing, any touch may pan,
    // and nothing is drawn.
    var containerSize by remember { mutableStateOf(IntSize.Zero) }
    // 记录单次手势中是否应允许平移（手指在框内=true，框外=false）
    var panAllowed by remember { mutableStateOf(true) }
    // 记录本次手势是否发生过平移/缩放/旋转（仅此时才在 UP 时持久化）
    var gestureWasActive by remember { mutableStateOf(false) }
    // Also converts pixel sizes to dp for the click box below.
    val density = LocalDensity.current  // 缓存，避免 SideEffect 内调用 @Composable

    // Both handlers restart when boxKey or sizeKey changes and read the local state directly, so
    // they always see the latest frame.
    Box(
        modifier = modifier
            .onSizeChanged { containerSize = it }
            .pointerInput(boxKey, sizeKey) {
                // panZoomLock = false lets pan, zoom and rotation arrive together. Each callback
                // carries deltas since the previous event: pan in pixels, zoom as a factor,
                // rotation in degrees.
                detectTransformGestures(panZoomLock = false) { _, pan, zoom, rotation ->
                    val cW = containerSize.width.toFloat()
                    val cH = containerSize.height.toFloat()
                    // Skips the event before layout, which would otherwise divide by zero below.
                    if (cW == 0f || cH == 0f) return@detectTransformGestures
                    // FX 宽度按 lW × cW 计算；其他类型按 lW × cH 换算为 cW 的比例
                    val halfW = if (type == StickerBorderType.FX) {
                        localW / 2f
                    } else {
                        // Converts a height-based width to a fraction of container width: localW
                        // 0.4, cW 1080, cH 1920 gives 0.4×1920/2160 ≈ 0.356.
                        localW * cH / (cW * 2f)
                    }
                    val halfH = localH / 2f
                    // 字幕盒使用绝对范围（不按自身 W/H 约束），允许拖到画面外；其他类型保持边界约束
                    val isSubtitleType = type == StickerBorderType.SUBTITLE || type == StickerBorderType.SCROLL_TEXT
                    // True for events with no pinch or twist, typically one finger.
                    val isPanOnlyGesture = zoom == 1f && rotation == 0f
                    // 单指拖动且起点在框体外时禁止移动（isPanOnlyGesture && !panAllowed）
                    val gestureCanMove = !isPanOnlyGesture || panAllowed
                    // Movement is blocked only for a pure pan that started outside the frame.
                    // Pinch and rotate events still move the center.
                    if (gestureCanMove) {
                        if (isSubtitleType) {
                            // 字幕：允许在所有方向拖到画面外，仅单指平移时移动
                            if (isPanOnlyGesture && panAllowed) {
                                // Subtitle centers are not clamped and may go below 0 or above 1.
                                // Pixel pan divided by container pixels gives the fractional step.
                                localCx += pan.x / cW
                                localCy += pan.y / cH
                            }
                        } else {
                            // FX/贴纸：保持边界约束（防止贴出屏幕）
                            localCx = if (halfW < 0.5f) {
                                (localCx + pan.x / cW).coerceIn(halfW, 1f - halfW)
                            } else {
                                // Once half the width reaches 0.5 the frame is at least as wide as
                                // the container. The range halfW..1-halfW would then be empty for
                                // coerceIn, so the center is pinned.
                                0.5f
                            }
                            // Example: halfH 0.1, localCy 0.88 and pan 40px on cH 1000 give 0.92,
                            // clamped to 0.9.
                            localCy = if (halfH < 0.5f) {
                                (localCy + pan.y / cH).coerceIn(halfH, 1f - halfH)
                            } else {
                                0.5f
                            }
                        }
                    }
                    if (zoom != 1f) {
                        // 字幕：maxSize 放宽至 10.0，minSize 通过 subtitleMinW/H 决定
                        val maxSize = if (isSubtitleType) 10.0f else 0.95f
                        val minW = if (isSubtitleType) subtitleMinW else MinSizeNorm
                        val minH = if (isSubtitleType) subtitleMinH else MinSizeNorm
                        // Width and height are clamped independently, so the aspect ratio can
                        // change at a limit. For a sticker, 0.5×2.5 = 1.25 becomes 0.95 and
                        // 0.5×0.1 = 0.05 becomes 0.08.
                        localW = (localW * zoom).coerceIn(minW, maxSize)
                        localH = (localH * zoom).coerceIn(minH, maxSize)
                    }
                    if (!isSubtitleType) {
                        // Kotlin % keeps the sign, so localRot stays within (-360, 360). Subtitle
                        // rotation is left unchanged.
                        localRot = (localRot + rotation) % 360f
                    }
                    // Called on every callback, even when nothing changed, such as a blocked pan
                    // from outside the frame.
                    onTransform(localCx, localCy, localW, localH, localRot)
                    // 有实际平移/缩放/旋转时标记本次手势已变换
                    val pannedByUser = gestureCanMove && (pan.x != 0f || pan.y != 0f)
                    // A blocked pan does not count, so lifting after dragging from outside the
                    // frame does not trigger onTransformEnd.
                    if (pannedByUser || zoom != 1f || rotation != 0f) {
                        gestureWasActive = true
                    }
                }
            }
            .pointerInput(boxKey, sizeKey) {
                // 记录单指操作是否起始于框内（用于 pan 热区控制）
                awaitEachGesture {
                    // requireUnconsumed = false sees the down even if another handler consumed it.
                    // detectTransformGestures reports pan only after later moves pass touch slop,
                    // so panAllowed is set before it is read.
                    val down = awaitFirstDown(requireUnconsumed = false)
                    val cW = containerSize.width.toFloat()
                    val cH = containerSize.height.toFloat()
                    if (cW > 0f && cH > 0f) {
                        // Same 5dp per-side inset the border uses, so the hot zone matches what is
                        // drawn.
                        val insetPx = if (type == StickerBorderType.SUBTITLE || type == StickerBorderType.SCROLL_TEXT) 5.dp.toPx() else 0f
                        // 文字类：宽度 = lW×cH（加内边距）；FX：lW×cW
                        val pixelW = if (type == StickerBorderType.FX) localW * cW
                            else localW * cH + insetPx * 2f
                        val pixelH = localH * cH + insetPx * 2f
                        val left = localCx * cW - pixelW / 2f
                        val top  = localCy * cH - pixelH / 2f
                        // The test uses the unrotated rectangle, so localRot does not change which
                        // touches count as inside.
                        panAllowed = down.position.x in left..(left + pixelW) &&
                                     down.position.y in top..(top + pixelH)
                    } else {
                        panAllowed = true
                    }
                    // Reset on every new gesture so an earlier gesture's flag cannot fire
                    // onTransformEnd again.
                    gestureWasActive = false
                    // 等待所有手指 UP
                    do {
                        val event = awaitPointerEvent()
                        // Ends once no pointer is pressed, meaning every finger has lifted. Events
                        // are not consumed here.
                        if (event.changes.none { change -> change.pressed }) break
                    } while (true)
                    // 仅在发生过实际变换时才触发持久化回调
                    if (gestureWasActive) {
                        onTransformEnd()
                    }
                }
            }
    ) {
        // Nothing is drawn or made clickable before layout.
        if (containerSize.width != 0 && containerSize.height != 0) {
            val cW = containerSize.width.toFloat()
            val cH = containerSize.height.toFloat()
            // 文字类：边框宽度 = lW × cH（加内边距）；FX：lW × cW
            val insetPx = if (type == StickerBorderType.SUBTITLE || type == StickerBorderType.SCROLL_TEXT) {
                with(density) { 5.dp.toPx() }
            } else {
                0f
            }
            val pixelW = if (type == StickerBorderType.FX) localW * cW
                else localW * cH + insetPx * 2f
            val pixelH = localH * cH + insetPx * 2f

            // 字幕边框诊断日志：每次重组后打印
            if (type == StickerBorderType.SUBTITLE) {
                // Runs after each successful composition, logging pixel and dp geometry only for
                // SUBTITLE frames.
                SideEffect {
                    val d = density.density
                    Timber.d("SubtitleBorderDiag: [StickerBorderOverlay] ── 渲染侧 ──")
                    Timber.d("SubtitleBorderDiag: containerSize cW=$cW cH=$cH (dp: ${cW / d} × ${cH / d})")
                    Timber.d("SubtitleBorderDiag: lCx=$localCx lCy=$localCy (cx入参=$initialCx cy入参=$initialCy)")
                    Timber.d("SubtitleBorderDiag: lW=$localW lH=$localH (初始 w=$initialW h=$initialH)")
                    Timber.d("SubtitleBorderDiag: subtitleInsetPx=$insetPx")
                    Timber.d("SubtitleBorderDiag: pixelWidth=$pixelW(${pixelW / d}dp) pixelHeight=$pixelH(${pixelH / d}dp)")
                    Timber.d("SubtitleBorderDiag: pixelLeft=${localCx * cW - pixelW / 2f} pixelRight=${localCx * cW + pixelW / 2f} cW=$cW")
                    Timber.d("SubtitleBorderDiag: 若 SDK 渲染宽=lW*cH=${localW * cH}px(${localW * cH / d}dp)，border比文字宽${insetPx * 2f / d}dp")
                }
            }
            // Unrotated top-left of the frame. The same values place the border and the click box.
            val left = localCx * cW - pixelW / 2f
            val top  = localCy * cH - pixelH / 2f

            // 白色描边框（无填充）
            Canvas(modifier = Modifier.fillMaxSize()) {
                val strokePx = 1.5f.dp.toPx()
                val cvs = drawContext.canvas
                val size0 = drawContext.size
                cvs.save()
                try {
                    val centerX = localCx * cW
                    val centerY = localCy * cH
                    // Rotates in degrees about the frame's center, the same pivot the click box
                    // rotates around.
                    drawContext.transform.rotate(localRot, Offset(centerX, centerY))
                    drawRect(
                        color = Color.White,
                        topLeft = Offset(left, top),
                        size = Size(pixelW, pixelH),
                        style = Stroke(width = strokePx)
                    )
                } finally {
                    cvs.restore()
                    // Restores the matrix and draw size so later drawing in this scope is
                    // unrotated.
                    drawContext.size = size0
                }
            }

            // 透明点击热区（与框同尺寸、同旋转）
            val touchInteractionSource = remember { MutableInteractionSource() }
            // The offset puts the box at the unrotated top-left and the size matches the border.
            // rotate then turns it about its own center, which is (localCx×cW, localCy×cH), so it
            // lines up with the drawn frame. Taps call onClick with no ripple.
            Box(
                modifier = Modifier
                    .offset { IntOffset(left.roundToInt(), top.roundToInt()) }
                    .size(
                        width = with(density) { pixelW.toDp() },
                        height = with(density) { pixelH.toDp() }
                    )
                    .rotate(localRot)
                    .clickable(
                        interactionSource = touchInteractionSource,
                        indication = null,
                        onClick = onClick
                    )
            ) {}
        }
    }
}

// ─────────────────────────────────────────────────────────────────────────────
// Previews
// ─────────────────────────────────────────────────────────────────────────────

@Preview(name = "StickerBorderOverlay – SUBTITLE", showBackground = true)
@Composable
private fun PreviewStickerBorderSubtitle() {
    FilmixTheme {
        Box(
            modifier = Modifier
                .width(180.dp)
                .height(100.dp)
                .background(Color.DarkGray)
        ) {
            // In this 180×100dp box the border is 0.65×100+10 = 75dp wide and 0.2×100+10 = 30dp
            // tall. Its top-left is at (90−37.5, 85−15) = (52.5, 70)dp.
            StickerBorderOverlay(
                type = StickerBorderType.SUBTITLE,
                initialCx = 0.5f,
                initialCy = 0.85f,
                initialW = 0.65f,
                initialH = 0.2f,
                onTransform = { _, _, _, _, _ -> },
                onDelete = {},
                modifier = Modifier.fillMaxSize()
            )
        }
    }
}

@Preview(name = "StickerBorderOverlay – FX (idx=1)", showBackground = true)
@Composable
private fun PreviewStickerBorderOverlay() {
    FilmixTheme {
        Box(
            modifier = Modifier
                .width(180.dp)
                .height(120.dp)
                .background(Color.DarkGray)
        ) {
            // Width is 0.65×180 = 117dp, spanning 76.5dp to 193.5dp, and height is 0.22×120 =
            // 26.4dp. Since halfW is 0.325, the first drag clamps cx from 0.75 into 0.325..0.675.
            StickerBorderOverlay(
                type = StickerBorderType.FX,
                initialCx = 0.75f,
                initialCy = 0.5f,
                initialW = 0.65f,
                initialH = 0.22f,
                index = 1,
                onTransform = { _, _, _, _, _ -> },
                onDelete = {},
                modifier = Modifier.fillMaxSize()
            )
        }
    }
}
