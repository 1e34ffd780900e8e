/*
 * Draws a horizontal speed ruler from 0.1X to 4.0X in 0.1X steps, which the user scrolls under a
 * fixed centre marker, with an optional button on the right. The LazyRow scroll position is the
 * single record of the chosen value. calculateCenterIndex turns it into a tick index, which drives
 * the live label and haptic clicks and, once a scroll settles, the onSpeedChange callback. An
 * incoming speed goes the other way and scrolls the row to its tick while the user is not
 * dragging. SpeedTickItem draws each tick, and the two previews show the panel with and without
 * PiP mode.
 */
package com.jalvomex.editor.slideshow.songs.record.album.ui.videoedit.videotimelineviewcontroller.timelineviewcontroller.timelinemainvc

import android.view.HapticFeedbackConstants
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.gestures.snapping.rememberSnapFlingBehavior
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.wrapContentWidth
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.snapshotFlow
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.drawWithCache
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.platform.LocalView
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.PlatformTextStyle
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.jalvomex.editor.slideshow.songs.record.album.R
import com.jalvomex.editor.slideshow.songs.record.album.ui.theme.FilmixTheme
import kotlin.math.roundToInt

/**
 * The caller owns speed and is told of a new value only after a scroll comes to rest, never during
 * a drag; the label over the marker follows the drag live.
 */
@Composable
fun SpeedPanel(
    speed: Float,
    onSpeedChange: (Float) -> Unit,
    onSegmentSpeedClick: (() -> Unit)? = null,
    isPip: Boolean = false,
    modifier: Modifier = Modifier,
) {
    val density = LocalDensity.current
    // Used only to fire a haptic click each time the centred tick changes.
    val view = LocalView.current
    val scope = rememberCoroutineScope()

    // Tick width
    val itemWidth = 8.dp

    // One tick per 0.1×, numbered marks every 10 ticks
    val speedTicks = remember {
        (1..40).map { i ->
            val s = i * 0.1f
            SpeedTick(s, i % 10 == 0, i == 1 || i == 40, if (i % 10 == 0) "${i / 10}X" else if (i == 1) "0.1X" else null)
        }
    }

    // Maps a speed to the nearest tick index, e.g. 1.0 gives (0.9 / 0.1) = 9, the tick labelled
    // 1X; values below 0.1 or above 4.0 clamp to index 0 or 39.
    val speedToIndex = remember { { s: Float -> ((s - 0.1f) / 0.1f).roundToInt().coerceIn(0, speedTicks.size - 1) } }
    // Inverse of speedToIndex: index 0 gives 0.1 and index 39 gives 4.0.
    val indexToSpeed = remember { { i: Int -> (i * 0.1f + 0.1f).coerceIn(0.1f, 4.0f) } }

    val initialIndex = speedToIndex(speed)
    // A total scroll of index × itemWidth places that tick in the centre, because the leading
    // spacer is exactly half the line area minus half a tick; the offset here may run past the
    // spacer, and the list resolves it into later items.
    val listState = rememberLazyListState(
        initialFirstVisibleItemIndex = 0,
        initialFirstVisibleItemScrollOffset = (with(density) { itemWidth.toPx() } * initialIndex).roundToInt(),
    )

    // Last index that triggered haptic feedback
    val lastHapticIndex = remember { mutableIntStateOf(initialIndex) }

    // ── Scroll state ──────────────────────────────────────────────────────────
    val isScrolling = remember { derivedStateOf { listState.isScrollInProgress } }
    // Set to 1 while a scroll runs and cleared when the settle step handles it, so the settle step
    // runs once per scroll and not on first composition, when isScrolling already starts false.
    val wasScrolling = remember { mutableFloatStateOf(0f) }


    // ── Colors ────────────────────────────────────────────────────────────────
    val panelBg              = Color(0xFF202020)
    val tickColorSmall       = Color(0xFF434347)
    val tickColorLarge       = Color.White.copy(0.7f)
    val labelColor           = Color(0xFFA9A7AE)
    val indicatorBg          = Color(0xFF171719)
    val speedPipBtnBg        = Color(0xFF373232)

    val panelH = 50.dp


    // The 57dp button area and the 30dp gap after it are reserved only when the button is shown;
    // otherwise the ruler takes the full width.
    val avatarAreaW = if (!isPip && onSegmentSpeedClick != null) 57.dp else 0.dp
    val tickAreaEndPadding = if (!isPip && onSegmentSpeedClick != null) 30.dp else 0.dp

    // maxWidth from the constraints sizes the ruler, e.g. 360dp gives lineAreaW 360 − 57 − 30 =
    // 273dp and linePadding 136.5 − 4 = 132.5dp.
    BoxWithConstraints(
        modifier = modifier
            .fillMaxWidth()
            .height(panelH)
            .background(panelBg)
    ) {
        // Usable line area (excludes the segment button area on the right)
        val lineAreaW = (maxWidth - avatarAreaW - tickAreaEndPadding).coerceAtLeast(0.dp)
        // Side padding so that the first and last ticks can reach the centre of the line area
        val linePadding = ((lineAreaW / 2) - itemWidth / 2).coerceAtLeast(0.dp)
        val itemWidthPx = with(density) { itemWidth.toPx() }
        val linePaddingPx = with(density) { linePadding.toPx() }
        val countSpeed = speedTicks.size

        // Holds a speed rather than an index, recomputed on every scroll frame, and feeds the
        // indicator text.
        val centreIndex = remember {
            derivedStateOf {
                indexToSpeed(calculateCenterIndex(listState, linePaddingPx, itemWidthPx, countSpeed))
            }
        }

        // Follows external speed changes; it is skipped during a user scroll so it does not fight
        // the finger, and skipped when the ruler already centres the target so there is no
        // needless jump.
        LaunchedEffect(speed) {
            val targetIndex = speedToIndex(speed)
            if (!listState.isScrollInProgress &&
                calculateCenterIndex(listState, linePaddingPx, itemWidthPx, countSpeed) != targetIndex
            ) {
                // Item 0 with the full pixel offset is used because the offset space is a flat run
                // of index × itemWidth, which the list splits across items itself.
                listState.scrollToItem(0, (itemWidthPx * targetIndex).roundToInt())
            }
        }

        // Watches the centred index on every frame; lastHapticIndex starts at the initial index,
        // so opening the panel does not click.
        LaunchedEffect(listState) {
            snapshotFlow { calculateCenterIndex(listState, linePaddingPx, itemWidthPx, countSpeed) }
                .collect { newIndex ->
                    if (newIndex != lastHapticIndex.intValue) {
                        lastHapticIndex.intValue = newIndex
                        // One click per index change, so a fast fling across many ticks clicks
                        // once per tick it reads.
                        view.performHapticFeedback(HapticFeedbackConstants.CLOCK_TICK)
                    }
                }
        }

        // Reacts only to scroll start and stop; the settle branch runs only after a real scroll
        // has been flagged.
        LaunchedEffect(isScrolling.value) {
            if (isScrolling.value) {
                wasScrolling.floatValue = 1f
            } else if (wasScrolling.floatValue != 0f) {
                wasScrolling.floatValue = 0f
                // Read after the snap fling has finished, so the centre should sit on a tick.
                val snappedIndex = calculateCenterIndex(listState, linePaddingPx, itemWidthPx, countSpeed)
                val snappedSpeed = indexToSpeed(snappedIndex)
                // Skipping an unchanged value avoids a callback when the user drags and returns to
                // the same tick.
                if (snappedSpeed != speed) {
                    onSpeedChange(snappedSpeed)
                }
            }
        }

        // ── Scrolling tick ruler ───────────────────────────────────────────────
        Box(
            modifier = Modifier
                .width(lineAreaW)
                .height(panelH)
                .align(Alignment.BottomStart),
            contentAlignment = Alignment.TopStart
        ) {
            // Items are spacer, 40 ticks, spacer, so tick k is list item k + 1;
            // calculateCenterIndex depends on this one-item shift.
            LazyRow(
                modifier = Modifier.fillMaxSize(),
                state = listState,
                flingBehavior = rememberSnapFlingBehavior(lazyListState = listState),
                content = {
                    item { Spacer(Modifier.width(linePadding)) }
                    itemsIndexed(speedTicks) { _, tick ->
                        SpeedTickItem(tick, itemWidth, tickColorSmall, tickColorLarge, labelColor)
                    }
                    item { Spacer(Modifier.width(linePadding)) }
                }
            )

            // ── Edge fades ────────────────────────────────────────────────────
            Box(
                modifier = Modifier
                    .fillMaxSize()
                    .drawWithCache {
                        // Each fade covers 15% of the ruler width, e.g. 45px on each side of a
                        // 300px ruler.
                        val fw = size.width * 0.15f
                        onDrawWithContent {
                            drawContent()
                            // Left fade from the panel colour to transparent, drawn over the ticks
                            // after drawContent.
                            drawRect(Brush.horizontalGradient(listOf(panelBg, Color.Transparent), 0f, fw))
                            // Mirror fade on the right edge.
                            drawRect(Brush.horizontalGradient(listOf(Color.Transparent, panelBg), size.width - fw, size.width))
                        }
                    }
            )

            // ── Center indicator ──────────────────────────────────────────────
            Box(
                modifier = Modifier
                    .align(Alignment.BottomCenter)
                    .padding(bottom = 20.dp),
                contentAlignment = Alignment.TopStart
            ) {
                // Stays centred on the ruler box, which is where the centred tick's middle falls.
                Column(
                    horizontalAlignment = Alignment.CenterHorizontally
                ) {
                    Box(
                        modifier = Modifier
                            .size(width = 43.dp, height = 17.dp),
                        contentAlignment = Alignment.Center
                    ) {
                        Image(
                            painter = painterResource(R.drawable.ic_main_speed_value_bg),
                            contentDescription = null,
                            modifier = Modifier.fillMaxSize(),
                            contentScale = ContentScale.FillBounds
                        )
                        // Whole speeds show as e.g. "2X" and others with one decimal, e.g. 1.5 as
                        // "1.5X", matching the tick labels.
                        Text(
                            text = if (centreIndex.value == centreIndex.value.toInt().toFloat())
                                "${centreIndex.value.toInt()}X"
                            else
                                "%.1fX".format(centreIndex.value),
                            color = indicatorBg,
                            fontSize = 11.sp,
                            fontWeight = FontWeight.Bold,
                            textAlign = TextAlign.Center,
                            style = TextStyle(platformStyle = PlatformTextStyle(includeFontPadding = false))
                        )
                    }
                    Spacer(Modifier.height(2.7.dp))
                    // The pointer sits on the same 20dp bottom padding as the tick dashes, so it
                    // lines up with them.
                    Box(
                        modifier = Modifier
                            .width(2.dp)
                            .height(15.dp)
                            .background(tickColorLarge)
                    )
                }
            }
        }

        // 1dp black divider across the full panel width, including the button area.
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .height(1.dp)
                .align(Alignment.BottomStart)
                .background(Color.Black)
        )

        // ── Apply-to-segment button (right, hidden in PiP mode or without a click handler) ──
        if (!isPip && onSegmentSpeedClick != null) {
            // Its end padding equals tickAreaEndPadding, so the button fills the space taken out
            // of lineAreaW.
            Column(
                modifier = Modifier
                    .align(Alignment.BottomEnd)
                    .padding(end = tickAreaEndPadding, bottom = 19.dp),
                horizontalAlignment = Alignment.CenterHorizontally,
            ) {
                // Width is avatarAreaW, and the whole rounded box is the click target.
                Box(
                    modifier = Modifier
                        .size(avatarAreaW, 29.dp)
                        .clip(RoundedCornerShape(4.dp))
                        .background(speedPipBtnBg)
                        .clickable { onSegmentSpeedClick() },
                    contentAlignment = Alignment.Center
                ) {
                    Image(
                        painter = painterResource(R.drawable.ic_editspeed_speed),
                        contentDescription = null,
                    )
                    // Badge pinned to the top-right corner over the speed icon.
                    Image(
                        painter = painterResource(R.drawable.icon_vip_tab),
                        contentDescription = null,
                        modifier = Modifier.align(Alignment.TopEnd).size(width = 24.dp, height = 16.dp),
                        contentScale = ContentScale.FillBounds
                    )
                }
                Text(
                    text = stringResource(R.string.speed_effects),
                    color = Color.White.copy(0.7f),
                    fontSize = 9.sp,
                    modifier = Modifier.padding(top = 4.dp),
                )
            }
        }
    }
}

/**
 * Draws one 8dp-wide ruler slot: an optional label at the top and a dash lifted 20dp from the
 * bottom.
 */
@Composable
private fun SpeedTickItem(
    tick: SpeedTick,
    tickWidth: Dp,
    smallTickColor: Color,
    largeTickColor: Color,
    labelColor: Color,
) {
    // The 50dp height matches panelH, so dashes and the centre pointer share a baseline.
    Box(
        modifier = Modifier
            .width(tickWidth)
            .height(50.dp),
        contentAlignment = Alignment.TopCenter
    ) {
        // Label centred above the tick at its natural width; Visible lets it overflow both sides
        if (tick.label != null) {
            // Only the 1X to 4X marks and the 0.1X start carry labels; unbounded width lets "0.1X"
            // spread past the 8dp slot without wrapping.
            Text(
                text = tick.label,
                modifier = Modifier
                    .wrapContentWidth(unbounded = true)
                    .align(Alignment.TopCenter),
                color = labelColor,
                fontSize = 9.sp,
                fontWeight = FontWeight.Bold,
                textAlign = TextAlign.Center,
                overflow = TextOverflow.Visible,
                softWrap = false,
                maxLines = 1
            )
        }

        // TickLayer: vertical dash near the bottom
        Box(
            modifier = Modifier
                .align(Alignment.BottomCenter)
                .padding(bottom = 20.dp)
                .width(1.dp)
                .height(if (tick.isLargeTick || tick.isBoundary) 10.dp else 7.dp)
                .background(if (tick.isLargeTick || tick.isBoundary) largeTickColor else smallTickColor)
        )
    }
}

@Preview
@Composable
private fun PreviewSpeedPanel() {
    // Shows the default layout; the button stays hidden because no segment click handler is
    // passed.
    FilmixTheme {
        SpeedPanel(speed = 1f, onSpeedChange = {})
    }
}

@Preview
@Composable
private fun PreviewSpeedPanelPip() {
    // PiP mode hides the button even if a handler were passed.
    FilmixTheme {
        SpeedPanel(speed = 1f, onSpeedChange = {}, isPip = true)
    }
}

/**
 * Turns the list's first-visible item and offset into the index of the tick under the centre;
 * count must be at least 1, since coerceIn(0, -1) throws.
 */
private fun calculateCenterIndex(
    state: LazyListState,
    paddingPx: Float,
    itemWidthPx: Float,
    count: Int,
): Int {
    val firstVisibleItemIndex = state.firstVisibleItemIndex
    val scrollOffset = state.firstVisibleItemScrollOffset
    // When the leading spacer is still visible, its offset alone is the total scroll.
    val totalScroll = if (firstVisibleItemIndex == 0) {
        (scrollOffset).toFloat()
    } else {
        // Otherwise it adds the full spacer and the ticks before this item, e.g. item 3 at offset
        // 10 with padding 300px and 24px ticks gives 10 + 300 + 2 × 24 = 358.
        scrollOffset + (paddingPx + ((firstVisibleItemIndex - 1) * itemWidthPx))
    }
    // Rounds to the nearest tick, so 358 / 24 ≈ 14.9 gives 15, then clamps to the tick range.
    return (totalScroll / itemWidthPx).roundToInt().coerceIn(0, count - 1)
}
