/*
 * Draws the speed-editing screen's two horizontal scrollers: a clip timeline and a 0.1x to 4.0x
 * speed ruler. On the timeline, the scroll offset in seconds is the playhead under a fixed center
 * line. The timeline pads its content by half the viewport on each side, so scroll 0 puts second 0
 * under that line; it reports every scroll change through onScrolled and turns two-finger pinches
 * into a scale change through onPinchZoom, keeping the pinched second under the fingers.
 * Thumbnails load off the main thread in rememberSpeedTimelineBitmaps, and speed segments and
 * their draggable dividers are laid over them. The ruler snaps to 0.1 steps and moves only through
 * its own drag handler, with speedFromScrollPx and scrollPxFromSpeed converting between scroll
 * offset and speed.
 */
package com.jalvomex.editor.slideshow.songs.record.album.ui.videoedit.videotimelineviewcontroller.timelineviewcontroller.timelineview.detial

import android.media.MediaMetadataRetriever
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.gestures.awaitEachGesture
import androidx.compose.foundation.gestures.awaitFirstDown
import androidx.compose.foundation.gestures.detectDragGestures
import androidx.compose.foundation.gestures.detectHorizontalDragGestures
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.defaultMinSize
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.snapshotFlow
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ImageBitmap
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.drawText
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.rememberTextMeasurer
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.Density
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.jalvomex.editor.slideshow.songs.record.album.R
import com.jalvomex.editor.slideshow.songs.record.album.ui.theme.SpeedThemeColor
import com.jalvomex.editor.slideshow.songs.record.album.ui.videoedit.videotimelineviewcontroller.timelineviewcontroller.timelineview.videoeditfortimelineotherview.safeTimelineWidthDp
import com.jalvomex.editor.slideshow.songs.record.album.util.MediaRetrieverQueue
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlin.math.roundToInt

/**
 * Vertical layout of the 118 dp timeline: thumbnails span 26 to 79 dp and the center line spans 12
 * to 112 dp.
 */
private val SP_THUMB_TOP        = 26.dp
private val SP_THUMB_HEIGHT     = 53.dp
private val SP_THUMB_WIDTH      = 58.dp
private val SP_CENTER_LINE_W    = 2.dp
private val SP_CENTER_LINE_H    = 100.dp
private val SP_CENTER_LINE_TOP  = 12.dp

/**
 * Speed ruler geometry: 40 ticks 8 dp apart, where tick i stands for (i + 1) × 0.1x, so the ticks
 * run from 0.1x to 4.0x over a 320 dp tick area.
 */
private val SP_RULER_WIDTH      = 8.dp
private val SP_RULER_H_NORMAL   = 7.dp
private val SP_RULER_H_MULTI10  = 10.dp
private val SP_RULER_MIN_SPEED  = 0.1f
private val SP_RULER_MAX_SPEED  = 4.0f
private val SP_RULER_COUNT      = 40
/**
 * Half of SP_RULER_WIDTH, added to the half-viewport padding so that a scroll of half a spacing
 * plus index × spacing centers tick index, the mapping scrollPxFromSpeed and speedFromScrollPx
 * rely on.
 */
private val SP_RULER_SIDE_PAD   = 4.dp
private val SP_RULER_SCROLL_WIDTH = SP_RULER_WIDTH * SP_RULER_COUNT

private val SP_TICK_COLOR_NORMAL = Color(0xFF434347)

/**
 * Holds only the scroll state, the programmatic-scroll flag and the thumbnails; position, scale
 * and edits leave through callbacks. Times are seconds and perSecondDp is dp per second.
 * onPinchZoom must return the scale it applies, so the scroll can be re-anchored before the new
 * perSecondDp comes back in.
 */
@Composable
fun AdjustSpeedTimeline(
    speedNodes: List<SpeedNode>,
    totalDuration: Float,
    perSecondDp: Float,
    scrollToSec: Float?,
    leftTrimSec: Float,
    rightTrimSec: Float,
    filePath: String?,
    clipTrimIn: Float,
    onScrollStart: () -> Unit,
    onScrolled: (Float) -> Unit,
    onScrollEnd: (Float) -> Unit,
    onPinchZoom: (spanDelta: Float, centerContentPx: Float) -> Float,
    onNodeClick: (Int) -> Unit,
    onDividerDragging: (Int, Float) -> Unit,
    onDividerDragEnd: () -> Unit,
    modifier: Modifier = Modifier,
) {
    val density = LocalDensity.current
    val coroutineScope = rememberCoroutineScope()
    val scrollState = rememberScrollState()
    val timelineHeight = 118.dp
    // True while this code is scrolling by itself (the jump to scrollToSec or the pinch
    // re-anchor), so a touch landing during that scroll does not call onScrollStart.
    val programmaticScrolling = remember { mutableStateOf(false) }
    // The scale as it stands now, for the long-lived scroll and gesture handlers below.
    val currentPerSecondDp by rememberUpdatedState(perSecondDp)

    // Jumps so scrollToSec sits under the center line, using the scale at launch: at 50 dp/s and
    // density 2, 3 s becomes 150 dp, 300 px. Null means stay put, and asking for the same second
    // twice in a row does not scroll again.
    LaunchedEffect(scrollToSec) {
        val sec = scrollToSec ?: return@LaunchedEffect
        val targetPx = with(density) { (sec * perSecondDp).dp.roundToPx() }.coerceAtLeast(0)
        programmaticScrolling.value = true
        // The finally clears the flag even when a newer scrollToSec cancels this scroll midway.
        try {
            scrollState.scrollTo(targetPx)
        } finally {
            programmaticScrolling.value = false
        }
    }

    // Reports every scroll change, whether from a finger, a fling or code, as the second under the
    // center line: offset in dp divided by the current scale, which works because the half-width
    // padding puts second 0 under the line at offset 0.
    LaunchedEffect(Unit) {
        snapshotFlow { scrollState.value }.collect { px ->
            onScrolled(with(density) { px.toDp().value } / currentPerSecondDp)
        }
    }

    // Clip length at the current scale as returned by safeTimelineWidthDp; a zero or negative
    // duration gives an empty timeline, which also hides the tick canvas below.
    val contentWidthDp = if (totalDuration > 0f) {
        safeTimelineWidthDp(totalDuration * perSecondDp, density.density).dp
    } else 0.dp
    // One thumbnail per 58 dp plus one for the remainder, kept within 1 to 200: a 500 dp timeline
    // gives 8 + 1 = 9 thumbnails, the last cut off by the clipped row, and over 10 s they stand 10
    // / 9 ≈ 1.11 s apart.
    val thumbCount = ((contentWidthDp / SP_THUMB_WIDTH).toInt() + 1).coerceIn(1, 200)
    // thumbCount is at least 1 after the clamp, so only a non-positive duration picks the 1 s
    // fallback.
    val thumbIntervalSec = if (thumbCount > 0 && totalDuration > 0f) totalDuration / thumbCount else 1f
    val thumbBitmaps = rememberSpeedTimelineBitmaps(
        filePath = filePath,
        clipTrimIn = clipTrimIn,
        thumbCount = thumbCount,
        thumbIntervalSec = thumbIntervalSec
    )

    BoxWithConstraints(
        modifier = modifier
            .height(timelineHeight)

    ) {
        // Half the viewport, used as leading and trailing padding so both the first and the last
        // second of the clip can reach the fixed center line.
        val halfWidth = maxWidth / 2
        val halfWidthPx = with(density) { halfWidth.roundToPx() }

        Box(
            modifier = Modifier
                .fillMaxWidth()
                .height(timelineHeight)
                .pointerInput(halfWidthPx) {
                    // Pinch handler. It comes before horizontalScroll, so positions are in
                    // viewport coordinates. The first event with two pressed pointers only records
                    // the span; each later one passes the span change to onPinchZoom.
                    awaitEachGesture {
                        awaitFirstDown(requireUnconsumed = false)
                        var lastSpan = 0f
                        do {
                            val event = awaitPointerEvent()
                            val pressed = event.changes.filter { it.pressed }
                            // Only the first two pressed pointers count; a one-finger event is
                            // left untouched here.
                            if (pressed.size >= 2) {
                                val span = (pressed[0].position - pressed[1].position).getDistance()
                                val centerX = (pressed[0].position.x + pressed[1].position.x) / 2f
                                if (lastSpan > 0f) {
                                    // content position under the pinch center, without the leading half-width padding
                                    val centerContentPx = scrollState.value + centerX - halfWidthPx
                                    // currentPerSecondDp still holds the scale from the last
                                    // composition, so centerSec below is measured at the old scale
                                    // while newPerSecondDp is the one onPinchZoom just applied.
                                    val newPerSecondDp = onPinchZoom(span - lastSpan, centerContentPx)
                                    val centerSec = with(density) { centerContentPx.toDp().value } / currentPerSecondDp
                                    // Re-anchors so the same second stays under the pinch center:
                                    // scroll = halfWidth + centerSec × newScale − centerX. At
                                    // density 2, scroll 500, halfWidthPx 300 and centerX 400 give
                                    // 600 px, 6 s at 50 dp/s; at 100 dp/s the target is 1200 + 300
                                    // − 400 = 1100, and 6 s then sits at 1500 − 1100 = 400 px,
                                    // still under the fingers.
                                    val targetPx = with(density) { (centerSec * newPerSecondDp).dp.roundToPx() } +
                                        halfWidthPx - centerX.roundToInt()
                                    coroutineScope.launch {
                                        programmaticScrolling.value = true
                                        try {
                                            // Clamped at 0 because zooming out near the start can
                                            // make the target negative.
                                            scrollState.scrollTo(targetPx.coerceAtLeast(0))
                                        } finally {
                                            programmaticScrolling.value = false
                                        }
                                    }
                                }
                                lastSpan = span
                                pressed.forEach { it.consume() }
                            }
                        } while (event.changes.any { it.pressed })
                    }
                }
                .pointerInput(Unit) {
                    // Gesture bracket: requireUnconsumed = false lets it see every touch,
                    // including ones the pinch handler consumed. onScrollEnd fires once all
                    // fingers lift, with the second under the center line at that moment, so
                    // scrolling after the lift reaches the caller only through onScrolled.
                    awaitEachGesture {
                        awaitFirstDown(requireUnconsumed = false)
                        // Skipped for a touch landing during a programmatic scroll; onScrollEnd
                        // below still fires for that gesture.
                        if (!programmaticScrolling.value) onScrollStart()
                        do {
                            val event = awaitPointerEvent()
                        } while (event.changes.any { it.pressed })
                        onScrollEnd(with(density) { scrollState.value.toDp().value } / currentPerSecondDp)
                    }
                }
                .horizontalScroll(scrollState),
            contentAlignment = Alignment.TopStart,
        ) {
            // Scroll content is half a viewport, the clip, then half a viewport, so the largest
            // scroll brings the clip end under the center line.
            Box(
                modifier = Modifier
                    .width(halfWidth + contentWidthDp + halfWidth)
                    .height(timelineHeight),
                contentAlignment = Alignment.TopStart,
            ) {
                // Thumbnail strip filled 58 dp per frame from the left; whatever runs past the
                // clip width is cut off by the clip.
                Row (
                    modifier = Modifier
                        .offset(x = halfWidth, y = SP_THUMB_TOP)
                        .width(contentWidthDp)
                        .height(SP_THUMB_HEIGHT)
                        .clip(RoundedCornerShape(8.dp))
                        .background(Color(0xFF09090A)),
                    horizontalArrangement = Arrangement.Start,
                    verticalAlignment = Alignment.Top
                ) {
                    thumbBitmaps.forEach { bmp ->
                        if (bmp != null) {
                            Image(
                                bitmap = bmp,
                                contentDescription = null,
                                modifier = Modifier.width(SP_THUMB_WIDTH).fillMaxHeight(),
                                contentScale = ContentScale.Crop,
                            )
                        } else {
                            // Same-width placeholder for a frame not loaded yet or not decoded, so
                            // later frames keep their time positions.
                            Box(
                                modifier = Modifier
                                    .width(SP_THUMB_WIDTH)
                                    .fillMaxHeight()
                            )
                        }
                    }
                }

                // Each speed segment is an overlay box starting at its start time; the selected
                // one is tinted, and a tap reports its index to onNodeClick.
                speedNodes.forEachIndexed { index, node ->
                    val xA = node.startTime * perSecondDp
                    val widthDp = (node.endTime - node.startTime) * perSecondDp
                    val widthDpSafe = safeTimelineWidthDp(widthDp, density.density)
                    val nodeInteractionSource = remember { MutableInteractionSource() }
                    Box(
                        modifier = Modifier
                            .offset(x = halfWidth + xA.dp, y = SP_THUMB_TOP)
                            .width(widthDpSafe.dp)
                            .height(SP_THUMB_HEIGHT)
                            .background(
                                if (node.isSelect) SpeedThemeColor.copy(alpha = 0.8f)
                                else Color.Transparent
                            )
                            .clickable(
                                interactionSource = nodeInteractionSource,
                                indication = null,
                                onClick = { onNodeClick(index) },
                            )
                    )
                    // The speed label shows only when the segment is wider than 20 dp. The offsets
                    // subtract half of the label's 30 × 18 dp minimum size to center it, so a
                    // wider label spreads to the right of center.
                    if (widthDpSafe > 20f) {
                        Box(
                            modifier = Modifier
                                .offset(
                                    x = halfWidth + xA.dp + (widthDpSafe / 2).dp - 15.dp,
                                    y = SP_THUMB_TOP + SP_THUMB_HEIGHT / 2 - 9.dp,
                                )
                                .defaultMinSize(minWidth = 30.dp, minHeight = 18.dp)
                                .background(Color.Black.copy(alpha = 0.6f), RoundedCornerShape(2.5.dp))
                                .border(0.5.dp, Color.White.copy(alpha = 0.6f), RoundedCornerShape(2.5.dp))
                                .padding(horizontal = 3.dp, vertical = 2.dp)
                        ) {
                            Text(
                                text = "%.1fX".format(node.speedValue),
                                color = Color.White,
                                fontSize = 10.sp,
                                textAlign = TextAlign.Center,
                            )
                        }
                    }
                }

                // One divider per boundary, placed at the end of segment index, so n segments give
                // n − 1 dividers and the reported index is the segment left of the boundary. A
                // divider is highlighted when either neighbor is selected.
                speedNodes.dropLast(1).forEachIndexed { index, node ->
                    val dividerX = node.endTime * perSecondDp
                    val isSelected = node.isSelect || (speedNodes.getOrNull(index + 1)?.isSelect == true)
                    SpeedDivider(
                        x = halfWidth + dividerX.dp,
                        top = 10.dp,
                        height = timelineHeight - 10.dp,
                        isSelected = isSelected,
                        perSecondDp = perSecondDp,
                        onDragging = { dpDelta -> onDividerDragging(index, dpDelta) },
                        onDragEnd = onDividerDragEnd,
                    )
                }

                // Trim markers show only for a positive trim. The left one sits leftTrimSec from
                // the start, the right one rightTrimSec back from the end (10 s clip, rightTrimSec
                // 2 gives 8 s). The 9.5 dp shift centers the 19 dp image.
                if (leftTrimSec > 0f) {
                    Image(
                        painter = painterResource(R.drawable.ic_speed_trim),
                        contentDescription = null,
                        modifier = Modifier
                            .offset(
                                x = halfWidth + (leftTrimSec * perSecondDp).dp - 9.5.dp,
                                y = 6.dp
                            )
                            .size(width = 19.dp, height = 73.dp),
                    )
                }

                if (rightTrimSec > 0f) {
                    Image(
                        painter = painterResource(R.drawable.ic_speed_trim),
                        contentDescription = null,
                        modifier = Modifier
                            .offset(
                                x = halfWidth + ((totalDuration - rightTrimSec) * perSecondDp).dp - 9.5.dp,
                                y = 6.dp
                            )
                            .size(width = 19.dp, height = 73.dp),
                    )
                }

                // Per-second tick canvas under the thumbnails, drawn only when the timeline has
                // width.
                if (contentWidthDp > 0.dp) {
                    Canvas(
                        modifier = Modifier
                            .offset(x = halfWidth, y = 89.dp)
                            .width(contentWidthDp)
                            .height(10.dp)
                    ) {
                        drawSpeedTimelineRuler(totalDuration, perSecondDp, density)
                    }
                }
            }
        }

        // Center line, placed outside the scrolling box so it stays at the viewport middle while
        // the content moves; the second it marks is what onScrolled reports.
        Box(
            modifier = Modifier
                .align(Alignment.TopCenter)
                .offset(y = SP_CENTER_LINE_TOP)
                .width(SP_CENTER_LINE_W)
                .height(SP_CENTER_LINE_H)
                .clip(RoundedCornerShape(1.dp))
                .background(Color(0xFF3AFC6C))
        )
    }
}

/**
 * 16 dp drag handle centered on x. Deltas come back in seconds, pixels to dp then divided by
 * perSecondDp, so at 50 dp/s a 100 dp drag adds up to 2 s. The detector restarts when perSecondDp
 * changes so the division uses the new scale. Both a finished and a cancelled drag call onDragEnd.
 */
@Composable
fun SpeedDivider(
    x: Dp,
    top: Dp,
    height: Dp,
    isSelected: Boolean,
    perSecondDp: Float,
    onDragging: (Float) -> Unit,
    onDragEnd: () -> Unit,
) {
    val density = LocalDensity.current
    val drawable = if (isSelected) R.drawable.speed_drag_line else R.drawable.speed_drag_line_unselect
    Image(
        painter = painterResource(drawable),
        contentDescription = null,
        modifier = Modifier
            .offset(x = x - 8.dp, y = top)
            .size(width = 16.dp, height = height)
            .pointerInput(perSecondDp) {
                detectDragGestures(
                    onDragEnd = { onDragEnd() },
                    onDragCancel = { onDragEnd() },
                    onDrag = { change, offset ->
                        change.consume()
                        onDragging(with(density) { offset.x.toDp() }.value / perSecondDp)
                    }
                )
            },
    )
}

/**
 * Speed picker from 0.1x to 4.0x. selectedSpeed drives the scroll from outside; a drag moves it
 * directly and reports the speed under the center with false while moving and once with true,
 * snapped, at drag end.
 */
@Composable
fun AdjustSpeedRuler(
    selectedSpeed: Float,
    onSpeedChanged: (Float, Boolean) -> Unit,
    onBeginDrag: () -> Unit,
    modifier: Modifier = Modifier,
) {
    val density = LocalDensity.current
    val coroutineScope = rememberCoroutineScope()
    val scrollState = rememberScrollState()
    val textMeasurer = rememberTextMeasurer()

    // Animates to the tick for selectedSpeed whenever it changes; speeds beyond the ruler land on
    // the nearest end tick through the clamp in scrollPxFromSpeed.
    LaunchedEffect(selectedSpeed) {
        scrollState.animateScrollTo(scrollPxFromSpeed(density, selectedSpeed))
    }

    // The derived value changes only when the scroll crosses into another tick's range, so the
    // readout recomposes once per 0.1x step rather than per pixel.
    val displaySpeed by remember {
        derivedStateOf { speedFromScrollPx(density, scrollState.value) }
    }

    BoxWithConstraints(
        modifier = modifier
            .height(50.dp)
    ) {
        // Half the viewport plus half a tick spacing, applied at both ends so the first and last
        // tick can both reach the center.
        val sidePadPx = with(density) { (maxWidth / 2 + SP_RULER_SIDE_PAD).roundToPx() }
        val sideRoundedPx = sidePadPx * 2
        val scrollContentPx = sideRoundedPx + with(density) { SP_RULER_SCROLL_WIDTH.roundToPx() }

        Box(
            modifier = Modifier
                .fillMaxWidth()
                .height(50.dp)
                .horizontalScroll(scrollState, enabled = false)
                .pointerInput(onBeginDrag, onSpeedChanged) {
                    // Dragging right lowers the scroll, moving the ticks right and bringing a
                    // lower speed under the center. Each move reports the reading with false; the
                    // drag end reads the speed, animates to that tick's exact offset and reports
                    // it with true.
                    detectHorizontalDragGestures(
                        onDragStart = { onBeginDrag() },
                        onDragEnd = {
                            val speed = speedFromScrollPx(density, scrollState.value)
                            coroutineScope.launch {
                                scrollState.animateScrollTo(scrollPxFromSpeed(density, speed))
                            }
                            onSpeedChanged(speed, true)
                        },
                        onHorizontalDrag = { change, dragAmount ->
                            change.consume()
                            scrollState.dispatchRawDelta(-dragAmount)
                            onSpeedChanged(speedFromScrollPx(density, scrollState.value), false)
                        },
                    )
                },
            contentAlignment = Alignment.TopStart,
        ) {
            Canvas(
                modifier = Modifier
                    .width(with(density) { scrollContentPx.toDp() })
                    .fillMaxHeight()
            ) {
                val startX = sidePadPx.toFloat()
                val timePerSpace = with(density) { SP_RULER_WIDTH.toPx() }
                val smallH = with(density) { SP_RULER_H_NORMAL.toPx() }
                val largeH = with(density) { SP_RULER_H_MULTI10.toPx() }
                // Ticks end 20 dp above the bottom, the same line the center marker below ends on.
                val bottom = size.height - with(density) { 20.dp.toPx() }

                // Ticks 9, 19, 29 and 39 (1.0x to 4.0x) and tick 0 (0.1x) are tall, bright and
                // labeled; the rest are short and gray.
                for (i in 0 until SP_RULER_COUNT) {
                    val x = startX + i * timePerSpace
                    val isMulti10 = (i + 1) % 10 == 0
                    val isEnd = i == 0 || i == SP_RULER_COUNT - 1
                    val h = if (isMulti10 || isEnd) largeH else smallH
                    drawLine(
                        color = if (isMulti10 || isEnd) Color.White.copy(alpha = 0.7f)
                        else SP_TICK_COLOR_NORMAL,
                        start = Offset(x, bottom - h),
                        end = Offset(x, bottom),
                        strokeWidth = with(density) { 1.dp.toPx() },
                    )
                    if (isMulti10 || isEnd) {
                        val speedValue = (i + 1) * 0.1f
                        val label = "%.1fX".format(speedValue)
                        val measured = textMeasurer.measure(
                            text = label,
                            style = TextStyle(
                                color = Color(0xFFA9A7AE),
                                fontSize = 9.sp,
                                fontWeight = FontWeight.Bold,
                            ),
                        )
                        // Labels sit at the top of the ruler, centered on their tick.
                        drawText(
                            textLayoutResult = measured,
                            topLeft = Offset(
                                x - measured.size.width / 2f,
                                0f
                            )
                        )
                    }
                }
            }
        }

        // Fixed marker at the viewport center; the tick under it is the current speed.
        Box(
            modifier = Modifier
                .align(Alignment.BottomCenter)
                .offset(y = (-20).dp)
                .width(2.dp)
                .height(15.dp)
                .background(Color.White)
        )
        // Readout bubble above the marker, showing displaySpeed.
        Box(
            modifier = Modifier
                .align(Alignment.BottomCenter)
                .offset(y = (-37).dp)
                .size(width = 41.dp, height = 17.dp),
            contentAlignment = Alignment.TopStart
        ) {
            Image(
                painter = painterResource(R.drawable.ic_main_speed_value_bg),
                contentDescription = null,
                modifier = Modifier.fillMaxSize(),
            )
            Text(
                text = "%.1fX".format(displaySpeed),
                modifier = Modifier
                    .fillMaxSize()
                    .wrapContentHeight(Alignment.CenterVertically),
                color = Color.White,
                fontSize = 9.sp,
                fontWeight = FontWeight.Bold,
                textAlign = TextAlign.Center,
            )
        }

        // Drawn after the ruler, marker and bubble, so this bottom 30 dp mask lies over all three
        // where they overlap.
        Image(
            painter = painterResource(R.drawable.ic_main_speed_mask_view),
            contentDescription = null,
            modifier = Modifier
                .align(Alignment.BottomCenter)
                .fillMaxWidth()
                .height(30.dp),
        )
    }
}

/**
 * Draws a tick every second at the timeline's scale, every fifth full height and brighter, the
 * rest at 60% height. It tries ticks up to totalDuration + 1 and stops at the first one past the
 * width plus 1 px: on a canvas 12.4 s wide, ticks 0 to 12 are drawn, majors at 0, 5 and 10, and
 * tick 13 is dropped.
 */
private fun DrawScope.drawSpeedTimelineRuler(
    totalDuration: Float,
    perSecondDp: Float,
    density: Density,
) {
    val spacingPx = with(density) { perSecondDp.dp.toPx() }
    val maxIndex = totalDuration.toInt() + 1
    if (maxIndex < 0) return
    for (i in 0..maxIndex) {
        val x = i * spacingPx
        if (x > size.width + 1f) break
        val isMajor = i % 5 == 0
        val height = if (isMajor) size.height else size.height * 0.6f
        drawLine(
            color = Color.White.copy(alpha = if (isMajor) 0.7f else 0.3f),
            start = Offset(x, size.height - height),
            end = Offset(x, size.height),
            strokeWidth = with(density) { 1.dp.toPx() },
        )
    }
}

/**
 * Returns one slot per thumbnail, null until its frame is loaded. A new file, trim-in or count
 * resets every slot to null; an interval change alone keeps the old frames until the new set
 * replaces them in one assignment.
 */
@Composable
private fun rememberSpeedTimelineBitmaps(
    filePath: String?,
    clipTrimIn: Float,
    thumbCount: Int,
    thumbIntervalSec: Float,
): List<ImageBitmap?> {
    val bitmaps = remember(filePath, clipTrimIn, thumbCount) {
        mutableStateOf<List<ImageBitmap?>>(List(thumbCount) { null })
    }
    LaunchedEffect(filePath, clipTrimIn, thumbCount, thumbIntervalSec) {
        // Without a file all slots stay empty.
        if (filePath == null) {
            bitmaps.value = List(thumbCount) { null }
            return@LaunchedEffect
        }
        // Decodes on MediaRetrieverQueue.dispatcher rather than the main thread; the finally
        // releases the retriever whether decoding succeeds or throws.
        val newFrames = withContext(MediaRetrieverQueue.dispatcher) {
            val retriever = MediaMetadataRetriever()
            try {
                retriever.setDataSource(filePath)
                List(thumbCount) { index ->
                    val timeUs = ((clipTrimIn + index * thumbIntervalSec) * 1_000_000f).toLong()
                    retriever.getFrameAtTime(timeUs, MediaMetadataRetriever.OPTION_CLOSEST_SYNC)?.asImageBitmap()
                }
            } catch (e: Exception) {
                // Any exception leaves every slot empty rather than a partial list.
                List<ImageBitmap?>(thumbCount) { null }
            } finally {
                retriever.release()
            }
        }
        bitmaps.value = newFrames
    }
    return bitmaps.value
}

/**
 * Rounds the scroll to the nearest tick. Subtracting half a spacing undoes the side pad: at
 * density 2 (16 px spacing) scroll 152 gives 144, tick 9, 1.0x, and scroll 160 gives 9.5, which
 * rounds to tick 10, 1.1x. Offsets before the first tick read 0.1x and past the last read 4.0x.
 */
private fun speedFromScrollPx(density: Density, scrollX: Int): Float {
    val spacePx = with(density) { SP_RULER_WIDTH.roundToPx() }
    val x = scrollX - spacePx / 2
    if (x < 0) return SP_RULER_MIN_SPEED
    if (x > spacePx * (SP_RULER_COUNT - 1)) return SP_RULER_MAX_SPEED
    val index = (x.toFloat() / spacePx).roundToInt().coerceIn(0, SP_RULER_COUNT - 1)
    return ((index + 1) * 0.1f).coerceIn(SP_RULER_MIN_SPEED, SP_RULER_MAX_SPEED)
}

/**
 * Offset that centers the tick for speed: index = speed / 0.1 − 1 clamped to 0..39, then half a
 * spacing plus index spacings. At density 2, 1.0x gives index 9 and 8 + 9 × 16 = 152 px; 5.0x
 * clamps to index 39, 632 px.
 */
private fun scrollPxFromSpeed(density: Density, speed: Float): Int {
    val spacePx = with(density) { SP_RULER_WIDTH.roundToPx() }
    val index = ((speed / 0.1f).roundToInt() - 1).coerceIn(0, SP_RULER_COUNT - 1)
    return spacePx / 2 + index * spacePx
}
