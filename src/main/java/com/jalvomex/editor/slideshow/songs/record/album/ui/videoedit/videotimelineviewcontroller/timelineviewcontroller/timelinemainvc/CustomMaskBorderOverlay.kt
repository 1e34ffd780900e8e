/*
 * Draws an editable outline for a mask over a video frame and turns touches into new mask values.
 * The composable keeps its own copies of centre, scale, rectangle size, gradient and rotation.
 * These are seeded from the parameters and reseeded whenever one of them changes. Gestures update
 * the copies at once and report them through onTransform, onRectResize and onGradientChange. A
 * transform gesture over the whole area moves, zooms and rotates the mask, while DragHandle
 * children resize it or set the gradient along its rotated axes. The shared snapshotted flag makes
 * onGestureStart fire once per touch, and drawMaskShape paints the rotated outline.
 */
package com.jalvomex.editor.slideshow.songs.record.album.ui.videoedit.videotimelineviewcontroller.timelineviewcontroller.timelinemainvc

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.gestures.awaitEachGesture
import androidx.compose.foundation.gestures.awaitFirstDown
import androidx.compose.foundation.gestures.detectDragGestures
import androidx.compose.foundation.gestures.detectTransformGestures
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.absoluteOffset
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.size
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.PathEffect
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.graphics.drawscope.withTransform
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.input.pointer.PointerInputScope
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.layout.onSizeChanged
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.IntSize
import androidx.compose.ui.unit.dp
import com.jalvomex.editor.slideshow.songs.record.album.R
import kotlin.math.cos
import kotlin.math.sin

/**
 * maskType values: 0 composes nothing, and a value outside 0 to 4 still gets the gradient handle,
 * its dashed line and the centre ring, with zero-sized borders.
 */
private const val MASK_NONE = 0
private const val MASK_CYCLE = 1
private const val MASK_RECTANGLE = 2
private const val MASK_MIRROR = 3
private const val MASK_LINE = 4

/**
 * Every zoom or handle drag clamps s, rW and rH into 0.02..8.
 */
private const val MASK_MIN_SIZE = 0.02f
private const val MASK_MAX_SIZE = 8f
/**
 * A drag of this many dp along the gradient handle's axis moves the gradient through its whole
 * 0..1 range; at gradient 1 the handle also sits this far plus 2 dp beyond the shape edge.
 */
private const val GRADIENT_MAX_DRAG_DP = 38f

private val MaskBorderColor = Color(0xFFFFD344)

private val HandleTouchSize = 54.dp      // 可点击触摸区域
private val HandleIconWidth = 23.dp     // 可见图标宽度（按钮边长）
private val HandleIconHeight = 56.dp     // 可见图标长度
private val GradientIconSize = 36.dp     // 渐变把手圆形图标

/**
 * cx and cy are fractions of a clip box whose pixel width and height are clipW and clipH times the
 * container height. The box is centred at offsetX of the container width and offsetY of its
 * height. scale, rectW and rectH count quarters of the box height, and rotation is in radians.
 */
@Composable
fun CustomMaskBorderOverlay(
    maskType: Int,
    centerX: Float,
    centerY: Float,
    scale: Float,
    rectW: Float,
    rectH: Float,
    gradient: Float,
    rotation: Float,
    offsetX: Float,
    offsetY: Float,
    clipW: Float = 0.25f,
    clipH: Float = 0.25f,
    onTransform: (cx: Float, cy: Float, scale: Float, rotation: Float) -> Unit,
    onRectResize: (rW: Float, rH: Float) -> Unit,
    onGradientChange: (gradient: Float) -> Unit,
    onGestureStart: () -> Unit = {},
    modifier: Modifier = Modifier,
) {
    // Returning before any remember or pointerInput means a NONE mask neither draws nor catches
    // gestures.
    if (maskType == MASK_NONE) return

    // Keyed remember: a new parameter value replaces the local copy, so outside changes win.
    // Between such changes, gestures edit the copy and the parent learns of them only through the
    // callbacks.
    var cx by remember(centerX) { mutableFloatStateOf(centerX) }
    var cy by remember(centerY) { mutableFloatStateOf(centerY) }
    var s by remember(scale) { mutableFloatStateOf(scale) }
    var rW by remember(rectW) { mutableFloatStateOf(rectW) }
    var rH by remember(rectH) { mutableFloatStateOf(rectH) }
    var grad by remember(gradient) { mutableFloatStateOf(gradient) }
    var rot by remember(rotation) { mutableFloatStateOf(rotation) }
    // Stays Zero until the first layout; the drawing block below returns early until then.
    var containerSize by remember { mutableStateOf(IntSize.Zero) }
    // 本轮手势是否已调用 onGestureStart（每次手势仅调用一次）
    var snapshotted by remember { mutableStateOf(false) }
    val density = androidx.compose.ui.platform.LocalDensity.current

    // The transform gesture below runs for as long as maskType stays, so it calls the handler of the
    // latest composition: values the caller replaces (an undo, another clip) reach the next gesture.
    val onTransformGesture by rememberUpdatedState<PointerInputScope.(Offset, Float, Float) -> Unit> { pan, zoom, rotationDelta ->
        if (!snapshotted) {
            // The flag is raised before the call, and it is cleared again by the first-down
            // watcher or by a handle's drag end.
            snapshotted = true
            onGestureStart()
        }
        // size here is the PointerInputScope's size, the same Box that is measured for drawing.
        // onGestureStart has already run even when this returns early on an unmeasured box.
        val containerW = size.width.toFloat()
        val containerH = size.height.toFloat()
        if (containerW <= 0f || containerH <= 0f) return@rememberUpdatedState

        // Both sides scale with the container height, and the floor of 1 keeps the divisions below
        // from dividing by zero. For example, a 1000x800 container with clipW = clipH = 0.25 gives
        // a 200x200 box.
        val bgPixelW = (clipW * containerH).coerceAtLeast(1f)
        val bgPixelH = (clipH * containerH).coerceAtLeast(1f)
        // Pan pixels become a change of the normalized centre: with a 200 px box, a 20 px pan
        // moves cx by 0.1, and coerceIn keeps the centre inside the box.
        cx = (cx + pan.x / bgPixelW).coerceIn(0f, 1f)
        cy = (cy + pan.y / bgPixelH).coerceIn(0f, 1f)

        // 直线：忽略缩放
        if (maskType != MASK_LINE && zoom != 1f) {
            if (maskType == MASK_RECTANGLE) {
                // A pinch scales both sides by the same factor, so zoom 1.5 on 0.4x0.2 gives
                // 0.6x0.3, each side clamped on its own. The onTransform call below still carries
                // the unchanged s.
                rW = (rW * zoom).coerceIn(MASK_MIN_SIZE, MASK_MAX_SIZE)
                rH = (rH * zoom).coerceIn(MASK_MIN_SIZE, MASK_MAX_SIZE)
                onRectResize(rW, rH)
            } else {
                // Circle and mirror share the single scale s, which reaches the caller only
                // through onTransform below.
                s = (s * zoom).coerceIn(MASK_MIN_SIZE, MASK_MAX_SIZE)
            }
        }

        if (rotationDelta != 0f) {
            // detectTransformGestures reports degrees while rot is kept in radians; the sum is
            // never wrapped.
            rot += Math.toRadians(rotationDelta.toDouble()).toFloat()
        }
        // Runs on every transform event, pure pans included, with all four current values.
        onTransform(cx, cy, s, rot)
    }

    Box(
        modifier = modifier
            .onSizeChanged { containerSize = it }
            // Each new touch starts a new gesture, which takes its own onGestureStart.
            .pointerInput(Unit) { awaitEachGesture { awaitFirstDown(requireUnconsumed = false); snapshotted = false } }
            .pointerInput(maskType) {
                // Keyed by maskType, so detection restarts when the mask kind changes; the call
                // goes through the updated-state reference so the latest handler runs.
                detectTransformGestures { _, pan, zoom, rotationDelta -> onTransformGesture(pan, zoom, rotationDelta) }
            }
    ) {
        // Placement uses the size that onSizeChanged stores, so nothing is drawn until that state
        // has been set and read in a later composition.
        val containerW = containerSize.width.toFloat()
        val containerH = containerSize.height.toFloat()
        if (containerW <= 0f || containerH <= 0f) return@Box

        val bgPixelW = (clipW * containerH).coerceAtLeast(1f)
        val bgPixelH = (clipH * containerH).coerceAtLeast(1f)
        // The shape centre sits (cx - 0.5) box widths from the box centre. Example: in the
        // 1000x800 container with a 200 px box, offsetX = cx = 0.5 gives 500 + 100 - 100 = 500.
        val screenCenterX = containerW * offsetX + (cx * bgPixelW) - (bgPixelW / 2f)
        // Same rule on y using offsetY of the container height: cy = offsetY = 0.5 gives 100 - 100
        // + 400 = 400.
        val screenCenterY = (cy * bgPixelH) - (bgPixelH / 2f) + (offsetY * containerH)
        val currentRotation = rot
        val cosR = cos(currentRotation)
        val sinR = sin(currentRotation)
        // One scale unit is a quarter of the box height, so with a 200 px box and s = 1 the circle
        // is 50 px across. borderW and borderH are full sizes, not halves.
        val formR = s * bgPixelH * 0.25f
        val borderW: Float
        val borderH: Float
        when (maskType) {
            MASK_CYCLE -> {
                borderW = formR
                borderH = formR
            }
            MASK_RECTANGLE -> {
                borderW = rW * bgPixelH * 0.25f
                borderH = rH * bgPixelH * 0.25f
            }
            MASK_MIRROR -> {
                // For the mirror, borderW is the gap between its two parallel lines.
                borderW = s * bgPixelH * 0.25f
                borderH = containerH * 2f
            }
            MASK_LINE -> {
                // The line has no extent: drawMaskShape draws it at full length, and the gradient
                // handle measures from the centre.
                borderW = 0f
                borderH = 0f
            }
            else -> {
                borderW = 0f
                borderH = 0f
            }
        }

        // 绘制形状与中心
        Canvas(modifier = Modifier.fillMaxSize()) {
            drawMaskShape(
                maskType = maskType,
                centerX = screenCenterX.toFloat(),
                centerY = screenCenterY.toFloat(),
                borderW = borderW,
                borderH = borderH,
                rotation = rot,
                gradient = grad,
                containerH = containerH,
            )
        }

        // Circle and rectangle get a size handle above the shape, in the shape's own rotated
        // frame.
        if (maskType == MASK_CYCLE || maskType == MASK_RECTANGLE) {
            val localX = 0f
            // In the local frame y points down before rotation, so this negative y puts the handle
            // 14 dp above the top edge.
            val localY = -(borderH / 2f + with(density) { 14.dp.toPx() })
            // Rotates the local offset by rot about the centre: world = centre + (x cos − y sin, x
            // sin + y cos). At rot = π/2, the offset (0, −h) lands at (h, 0), right of the centre.
            val worldX = screenCenterX + localX * cosR - localY * sinR
            val worldY = screenCenterY + localX * sinR + localY * cosR
            DragHandle(
                resId = R.drawable.ic_tuodong_mengban,
                x = worldX.toFloat(),
                y = worldY.toFloat(),
                rotation = Math.toDegrees(rot.toDouble()).toFloat() - 90f,
                key = "height-$maskType",
                onDrag = { dragX, dragY ->
                    if (!snapshotted) {
                        snapshotted = true
                        onGestureStart()
                    }
                    val localDy = dragY * cosR - dragX * sinR      // 本地 y 轴位移（把手朝 -y）
                    val deltaScaleOrSize = -localDy / (bgPixelH * 0.25f).coerceAtLeast(1f)
                    if (maskType == MASK_CYCLE) {
                        // The drag was projected onto the local y axis (−sin, cos) and negated,
                        // because the handle sits on −y, then divided by a quarter box height.
                        // With a 200 px box, dragging 25 px up at rot 0 gives localDy = −25 and
                        // adds 0.5 to s.
                        s = (s + deltaScaleOrSize).coerceIn(MASK_MIN_SIZE, MASK_MAX_SIZE)
                        onTransform(cx, cy, s, rot)
                    } else {
                        // For the rectangle, only the height changes here; rW belongs to the width
                        // handle.
                        rH = (rH + deltaScaleOrSize).coerceIn(MASK_MIN_SIZE, MASK_MAX_SIZE)
                        onRectResize(rW, rH)
                    }
                },
                onDragEnd = { snapshotted = false },
            )
        }

        // 矩形宽度把手：右边缘小竖线可拖动
        if (maskType == MASK_RECTANGLE) {
            // The width handle sits on the local +x axis, 4 dp beyond the right edge, and turns
            // with the shape.
            val edgeOffset = with(density) { 4.dp.toPx() }
            val handleLocalX = borderW / 2f + edgeOffset
            val handleLocalY = 0f
            val handleWorldX = screenCenterX + handleLocalX * cosR - handleLocalY * sinR
            val handleWorldY = screenCenterY + handleLocalX * sinR + handleLocalY * cosR
            // Drags are projected onto the local x axis (cos, sin), so only movement along the
            // width counts. With a 200 px box, pushing 50 px outward adds 1 to rW.
            DragHandle(
                resId = R.drawable.ic_tuodong_mengban,
                x = handleWorldX.toFloat(),
                y = handleWorldY.toFloat(),
                rotation = Math.toDegrees(rot.toDouble()).toFloat(),
                key = "width-$maskType",
                onDrag = { dx, dy ->
                    if (!snapshotted) {
                        snapshotted = true
                        onGestureStart()
                    }
                    val localDx = dx * cosR + dy * sinR      // 本地 x 轴位移
                    val deltaW = localDx / (bgPixelH * 0.25f).coerceAtLeast(1f)
                    rW = (rW + deltaW).coerceIn(MASK_MIN_SIZE, MASK_MAX_SIZE)
                    onRectResize(rW, rH)
                },
                onDragEnd = { snapshotted = false },
            )
        }

        // 渐变把手到形状外沿的距离 = 2dp + grad * 最大拖动距离，拖动可调
        val maxDragPx = with(density) { GRADIENT_MAX_DRAG_DP.dp.toPx() }
        // Gap kept between the shape edge and the gradient handle when the gradient is 0.
        val minR = with(density) { 2.dp.toPx() }
        // Distance from the centre to the edge the gradient handle leaves from: the circle uses
        // its width, and the rectangle its height, because that handle sits on local y.
        val baseHalfDim = when (maskType) {
            MASK_CYCLE -> borderW / 2f
            else -> borderH / 2f
        }
        // At density 2, maxDragPx is 76 px, so gradient 0.5 puts the handle 4 + 38 = 42 px beyond
        // the edge.
        val gradientOffset = minR + grad * maxDragPx
        // 渐变把手位于形状几何中心外 gradientOffset 处（沿用渐变拖动的旋转方向）
        val gradLocalX: Float
        val gradLocalY: Float
        val gradAngle: Float
        // Mirror and line place the handle on local x, across their lines. Circle and rectangle
        // use local +y, the side opposite the size handle.
        val axisAligned = maskType == MASK_MIRROR || maskType == MASK_LINE
        if (axisAligned) {
            // 直线 / 镜像：把手沿本地 x 轴位于形状外沿外 gradientOffset 处
            val halfLen = when (maskType) {
                MASK_MIRROR -> borderW / 2f   // 镜像为竖线，沿 x 轴
                else -> 0f                     // 直线为点几何（无半长）
            }
            gradLocalX = halfLen + gradientOffset
            gradLocalY = 0f
            gradAngle = Math.toDegrees(rot.toDouble()).toFloat() - 90f
        } else {
            // 圆形 / 矩形：把手位于形状半径外 gradientOffset 处
            gradLocalX = 0f
            gradLocalY = baseHalfDim + gradientOffset
            gradAngle = Math.toDegrees(rot.toDouble()).toFloat()
        }
        // Same rotation into screen space as the other handles; this point also ends the dashed
        // line below.
        val gradX = screenCenterX + gradLocalX * cosR - gradLocalY * sinR
        val gradY = screenCenterY + gradLocalX * sinR + gradLocalY * cosR

        // The drag is projected onto the axis the handle sits on: (cos, sin) for mirror and line,
        // and (−sin, cos) otherwise. Pulling outward therefore raises the gradient, and a drag of
        // maxDragPx covers the whole range before clamping.
        DragHandle(
            resId = R.drawable.ic_tuodong_mengban2,
            x = gradX.toFloat(),
            y = gradY.toFloat(),
            rotation = gradAngle,
            width = GradientIconSize,
            key = "gradient-$maskType",
            onDrag = { dx, dy ->
                if (!snapshotted) {
                    snapshotted = true
                    onGestureStart()
                }
                val dragDelta = if (axisAligned) dx * cosR + dy * sinR else dy * cosR - dx * sinR   // 沿把手所在的本地轴
                val newGrad = (grad + dragDelta / maxDragPx).coerceIn(0f, 1f)
                grad = newGrad
                onGradientChange(newGrad)
            },
            onDragEnd = { snapshotted = false },
        )

        // 绘制把手连接细线（把手到形状外沿的虚线）
        Canvas(modifier = Modifier.fillMaxSize()) {
            // Dashes of 5 dp drawn and 5 dp skipped, starting at phase 0.
            val dashModeC = PathEffect.dashPathEffect(
                floatArrayOf(5.dp.toPx(), 5.dp.toPx()),
                0f,
            )
            // 线头从形状外沿开始
            val lineStartLocalX: Float
            val lineStartLocalY: Float
            // The line starts at the same edge point that gradientOffset was measured from, so its
            // length is exactly gradientOffset: 2 dp at gradient 0.
            if (axisAligned) {
                // 直线以 0 点为外沿；镜像以实线半长 borderW/2 为外沿
                val edgeLen = when (maskType) {
                    MASK_MIRROR -> borderW / 2f
                    else -> 0f
                }
                lineStartLocalX = edgeLen
                lineStartLocalY = 0f
            } else {
                // 圆形 / 矩形：从形状半径（borderH/2）外沿开始
                lineStartLocalX = 0f
                lineStartLocalY = baseHalfDim
            }
            val localSx = lineStartLocalX
            val localSy = lineStartLocalY
            val lineSx = screenCenterX + localSx * cosR - localSy * sinR
            val lineSy = screenCenterY + localSx * sinR + localSy * cosR
            drawLine(
                color = MaskBorderColor,
                start = Offset(lineSx.toFloat(), lineSy.toFloat()),
                end = Offset(gradX.toFloat(), gradY.toFloat()),
                strokeWidth = 2.dp.toPx(),
                pathEffect = dashModeC,
            )
        }
    }
}

/** 拖动把手 —— 大触摸区域（48dp+），pointerInput 跟随手指位置更新。 */
@Composable
private fun DragHandle(
    resId: Int,
    x: Float,
    y: Float,
    rotation: Float,
    width: Dp = HandleIconWidth,
    key: Any = Unit,
    onDrag: (dx: Float, dy: Float) -> Unit,
    onDragEnd: () -> Unit = {},
) {
    val density = androidx.compose.ui.platform.LocalDensity.current
    // Used to centre the touch box on the given point.
    val hitSizePx = with(density) { HandleTouchSize.toPx() }
    // The drag block below outlives recompositions, so it calls the latest onDrag, which sees the
    // current rotation, sizes and values.
    val currentOnDrag by rememberUpdatedState(onDrag)
    // absoluteOffset puts the centre of the 54 dp touch box on (x, y) in the parent's pixels. Only
    // the smaller icon inside is rotated, so the touch area stays axis-aligned.
    Box(
        modifier = Modifier
            .absoluteOffset(
                x = with(density) { (x - hitSizePx / 2f).toDp() },
                y = with(density) { (y - hitSizePx / 2f).toDp() },
            )
            .size(HandleTouchSize)
            // key 不变 → 同一手势连续拖动；key 变化时重启手势检测
            .pointerInput(key) {
                // Deltas are raw screen pixels; each caller projects them onto its own axes. A
                // cancel also runs onDragEnd, which clears the shared once-per-gesture flag.
                detectDragGestures(
                    onDragEnd = { onDragEnd() },
                    onDragCancel = { onDragEnd() },
                ) { change, delta ->
                    change.consume()
                    // The change is consumed, so the parent's transform detector does not also
                    // treat the handle drag as a pan.
                    currentOnDrag(delta.x, delta.y)
                }
            },
        contentAlignment = Alignment.Center,
    ) {
        androidx.compose.foundation.Image(
            painter = androidx.compose.ui.res.painterResource(id = resId),
            contentDescription = null,
            modifier = Modifier
                .size(width)
                .graphicsLayer { rotationZ = rotation },
            contentScale = ContentScale.Fit,
        )
    }
}

/**
 * The canvas is rotated about the centre, so each shape is drawn axis-aligned with full-width and
 * full-height sizes. The centre ring is drawn in the same rotated frame.
 */
private fun DrawScope.drawMaskShape(
    maskType: Int,
    centerX: Float,
    centerY: Float,
    borderW: Float,
    borderH: Float,
    rotation: Float,
    gradient: Float,
    containerH: Float,
) {
    // DrawScope rotate takes degrees, unlike the radians in rotation.
    val rotDeg = Math.toDegrees(rotation.toDouble()).toFloat()
    withTransform(
        transformBlock = {
            rotate(rotDeg, Offset(centerX, centerY))
        },
    ) {
        when (maskType) {
            MASK_CYCLE -> {
                drawOval(
                    color = MaskBorderColor,
                    topLeft = Offset(centerX - borderW / 2f, centerY - borderH / 2f),
                    size = androidx.compose.ui.geometry.Size(borderW, borderH),
                    style = Stroke(width = 2.dp.toPx()),
                )
            }
            MASK_RECTANGLE -> {
                drawRect(
                    color = MaskBorderColor,
                    topLeft = Offset(centerX - borderW / 2f, centerY - borderH / 2f),
                    size = androidx.compose.ui.geometry.Size(borderW, borderH),
                    style = Stroke(width = 2.dp.toPx()),
                )
            }
            // Two parallel lines borderW apart, each reaching twice the container height above and
            // below the centre.
            MASK_MIRROR -> {
                val lineEx = borderW / 2f
                val lineEy = containerH * 2f
                drawLine(
                    color = MaskBorderColor,
                    start = Offset(centerX - lineEx, centerY - lineEy),
                    end = Offset(centerX - lineEx, centerY + lineEy),
                    strokeWidth = 2.dp.toPx(),
                )
                drawLine(
                    color = MaskBorderColor,
                    start = Offset(centerX + lineEx, centerY - lineEy),
                    end = Offset(centerX + lineEx, centerY + lineEy),
                    strokeWidth = 2.dp.toPx(),
                )
            }
            // A single line through the centre along local y; its gradient handle lies off to the
            // side on local x.
            MASK_LINE -> {
                val lineLen = containerH * 2f
                drawLine(
                    color = MaskBorderColor,
                    start = Offset(centerX, centerY - lineLen),
                    end = Offset(centerX, centerY + lineLen),
                    strokeWidth = 2.dp.toPx(),
                )
            }
        }

        // Center point (moves with rotation as a child of the rotate transform)
        val centerR = 5.dp.toPx()
        // The ring has a radius of 5 dp and is drawn for every mask kind, including values with no
        // shape branch.
        drawCircle(
            color = MaskBorderColor,
            radius = centerR,
            center = Offset(centerX, centerY),
            style = Stroke(width = 2.dp.toPx()),
        )
    }
}
