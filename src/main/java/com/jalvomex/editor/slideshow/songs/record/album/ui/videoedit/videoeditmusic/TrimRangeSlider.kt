/*
 * Draws a trim selector over a timeline. Two handle images mark a chosen value range, dark rounded
 * panels cover the parts outside it, white lines edge the selection top and bottom, and a playhead
 * image shows the current position while no handle is held. Values map to pixels from the measured
 * width, so nothing is drawn until the first size callback, or while maxValue is not above
 * minValue. A touch near a handle starts a drag that reports clamped values through the callbacks.
 * The slider keeps no value of its own, so a handle moves only when the caller passes the reported
 * value back in.
 */
package com.jalvomex.editor.slideshow.songs.record.album.ui.videoedit.videoeditmusic

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.gestures.awaitEachGesture
import androidx.compose.foundation.gestures.awaitFirstDown
import androidx.compose.foundation.gestures.drag
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.layout.onSizeChanged
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.dp
import com.jalvomex.editor.slideshow.songs.record.album.R
import com.jalvomex.editor.slideshow.songs.record.album.ui.theme.FilmixTheme
import kotlin.math.abs
import kotlin.math.roundToInt

val TrimMaskColor = Color.Black.copy(alpha = 0.8f)

val HandleWidth = 21.dp

/**
 * Added to HandleWidth and halved in the hit test, so each handle accepts touches within (21dp +
 * 29dp) / 2 = 25dp of its centre.
 */
val HandleTapTargetRadius = 29.dp

/**
 * Pixel gap between the selection and its handles: the left handle sits this far left of its value
 * point, and the right handle and playhead are scaled over the width minus this gap.
 */
val HandleSpaceX = 1.dp

@Composable
fun TrimRangeSlider(
    minValue: Float,
    maxValue: Float,
    currentLeft: Float,
    currentRight: Float,
    currentPosition: Float = currentLeft,
    onDragStart: () -> Unit = {},
    onLeftChange: (Float) -> Unit,
    onRightChange: (Float) -> Unit,
    onDragEnd: (Boolean) -> Unit = {},
    modifier: Modifier = Modifier
) {
    // Stays 0 until onSizeChanged fires, which blocks both drawing and drag handling.
    var sliderWidth by remember { mutableFloatStateOf(0f) }
    // 0 while the left handle is dragged, 1 for the right, null otherwise; any non-null value
    // hides the playhead.
    var draggingHandle by remember { mutableStateOf<Int?>(null) }
    val density = LocalDensity.current
    val handleWidthPx = with(density) { HandleWidth.toPx() }
    val handleTapTargetRadiusPx = with(density) { HandleTapTargetRadius.toPx() }
    val handleSpaceXPx = with(density) { HandleSpaceX.toPx() }
    // The gesture coroutine restarts only when the range bounds change, so it reads props and
    // callbacks through these holders to see the latest recomposition's values, not the ones
    // captured at start.
    val latestLeft by rememberUpdatedState(currentLeft)
    val latestRight by rememberUpdatedState(currentRight)
    val latestOnDragStart by rememberUpdatedState(onDragStart)
    val latestOnLeftChange by rememberUpdatedState(onLeftChange)
    val latestOnRightChange by rememberUpdatedState(onRightChange)
    val latestOnDragEnd by rememberUpdatedState(onDragEnd)

    Box(modifier = modifier.onSizeChanged { sliderWidth = it.width.toFloat() }) {
        if (sliderWidth <= 0f || maxValue <= minValue) return@Box

        val range = maxValue - minValue
        val sliderContentWidth = sliderWidth
        val leftHandleX = ((currentLeft - minValue) / range) * sliderContentWidth
        // For example, width 1000px, gap 2px, range 0..100, left 20 and right 80 give leftHandleX
        // 200 and rightHandleX 0.8 * 998 + 2 = 800.4.
        val rightHandleX = (currentRight - minValue) / range * (sliderWidth - handleSpaceXPx) + handleSpaceXPx

        // Highlight lines stop at the selected segment, not the whole editable range
        val selectedLineLeft = leftHandleX - handleSpaceXPx
        // With those numbers the selection starts at 198 and is 602.4 wide.
        val selectedLineWidth = rightHandleX - selectedLineLeft

        // Dark edge panels
        val leftMaskWidth = selectedLineLeft.coerceAtLeast(0f)
        // The left panel covers 0 up to the selection start, 198px in the example; it is skipped
        // when the selection reaches the edge.
        if (leftMaskWidth > 0) {
            Box(
                Modifier
                    .fillMaxHeight()
                    .width(with(density) { leftMaskWidth.toDp() })
                    .clip(RoundedCornerShape(topStart = 5.dp, bottomStart = 5.dp))
                    .background(TrimMaskColor)
            )
        }
        // Anchored to the end, this panel covers from the right handle to the edge, 199.6px in the
        // example.
        val rightMaskWidth = (sliderWidth - rightHandleX).coerceAtLeast(0f)
        if (rightMaskWidth > 0) {
            Box(
                Modifier
                    .align(Alignment.TopEnd)
                    .fillMaxHeight()
                    .width(with(density) { rightMaskWidth.toDp() })
                    .clip(RoundedCornerShape(topEnd = 5.dp, bottomEnd = 5.dp))
                    .background(TrimMaskColor)
            )
        }

        // Top and bottom 2dp lines span exactly the selected segment.
        if (selectedLineWidth > 0f) {
            Box(
                Modifier
                    .offset { IntOffset(selectedLineLeft.roundToInt(), 0) }
                    .width(with(density) { selectedLineWidth.toDp() })
                    .height(2.dp)
                    .background(Color.White)
            )
            Box(
                Modifier
                    .align(Alignment.BottomStart)
                    .offset { IntOffset(selectedLineLeft.roundToInt(), 0) }
                    .width(with(density) { selectedLineWidth.toDp() })
                    .height(2.dp)
                    .background(Color.White)
            )
        }

        val leftDrawable = painterResource(R.drawable.ic_trim_timeline_left1)
        // The offset centres this handle on selectedLineLeft, one gap left of leftHandleX.
        Image(
            painter = leftDrawable,
            contentDescription = null,
            modifier = Modifier
                .offset { IntOffset((leftHandleX - handleSpaceXPx - handleWidthPx / 2).roundToInt(), 0) }
                .width(HandleWidth)
                .fillMaxHeight(),
            contentScale = ContentScale.FillBounds
        )

        val rightDrawable = painterResource(R.drawable.ic_trim_timeline_right1)
        // The offset centres this handle on rightHandleX.
        Image(
            painter = rightDrawable,
            contentDescription = null,
            modifier = Modifier
                .offset { IntOffset((rightHandleX - handleWidthPx / 2).roundToInt(), 0) }
                .width(HandleWidth)
                .fillMaxHeight(),
            contentScale = ContentScale.FillBounds
        )

        // Playhead
        if (draggingHandle == null) {
            // The position is clamped into the selection, so the playhead never shows over a
            // masked part. Its x uses the right handle's scale without the gap, and the image's
            // left edge sits there.
            val playPosFraction = (currentPosition.coerceIn(currentLeft, currentRight) - minValue) / range
            val scrubberX = playPosFraction * (sliderWidth - handleSpaceXPx)
            val scrubberDrawable = painterResource(R.drawable.ic_timeline_music_trim_current_playcontrol)
            Image(
                painter = scrubberDrawable,
                contentDescription = null,
                modifier = Modifier
                    .offset { IntOffset(scrubberX.roundToInt(), 0) }
                    .width(20.dp)
                    .fillMaxHeight(),
                contentScale = ContentScale.FillBounds
            )
        }

        // A full-size overlay placed last, so it lies on top and takes touches for the whole
        // slider.
        Box(
            Modifier
                .fillMaxSize()
                .pointerInput(maxValue, minValue) {
                    awaitEachGesture {
                        // The down is accepted even if another handler already consumed it.
                        val down = awaitFirstDown(requireUnconsumed = false)
                        val x = down.position.x
                        val range = maxValue - minValue
                        // The left hit centre subtracts the gap to match where the left image is
                        // centred.
                        val leftHandleX = ((latestLeft - minValue) / range) * sliderWidth - handleSpaceXPx
                        val rightHandleX =
                            (latestRight - minValue) / range * (sliderWidth - handleSpaceXPx) + handleSpaceXPx
                        val handleHalfWidth = (handleWidthPx + handleTapTargetRadiusPx) / 2f
                        val hitLeft = x >= leftHandleX - handleHalfWidth && x <= leftHandleX + handleHalfWidth
                        val hitRight = x >= rightHandleX - handleHalfWidth && x <= rightHandleX + handleHalfWidth
                        // A touch outside both zones ends this gesture without calling any
                        // callback.
                        draggingHandle = when {
                            hitLeft && hitRight -> {
                                // When handles are close, the zones overlap and the nearer centre
                                // wins; an exact tie picks the right handle.
                                if (abs(x - leftHandleX) < abs(x - rightHandleX)) 0 else 1
                            }
                            hitLeft -> 0
                            hitRight -> 1
                            else -> return@awaitEachGesture
                        }
                        latestOnDragStart()
                        try {
                            drag(down.id) { change ->
                                if (sliderWidth <= 0f) return@drag
                                val usableWidth = sliderWidth - handleSpaceXPx
                                val deltaX = change.position.x - change.previousPosition.x
                                // Turns this move's pixel delta into value units; 99.8px over
                                // 998px with range 100 gives 10.
                                val deltaValue = deltaX / usableWidth * (maxValue - minValue)
                                when (draggingHandle) {
                                    // Each move adds its own delta to the latest value passed in,
                                    // and the clamps keep at least one value unit between the
                                    // handles.
                                    0 -> latestOnLeftChange((latestLeft + deltaValue).coerceIn(minValue, latestRight - 1f))
                                    1 -> latestOnRightChange((latestRight + deltaValue).coerceIn(latestLeft + 1f, maxValue))
                                }
                                // Consuming stops other pointer handlers from also acting on this
                                // move.
                                change.consume()
                            }
                            // Runs once the drag loop returns, and passes true when the left
                            // handle was dragged.
                            latestOnDragEnd(draggingHandle == 0)
                        } finally {
                            // Clears the handle even if the gesture is cancelled, which brings the
                            // playhead back; onDragEnd is skipped in that case.
                            draggingHandle = null
                        }
                    }
                }
        )
    }
}

/**
 * Preview with a partial selection, so both masks, both handles and the playhead inside the range
 * show.
 */
@Preview(showBackground = true)
@Composable
private fun PreviewTrimRangeSliderPartial() {
    FilmixTheme {
        TrimRangeSlider(
            minValue = 0f,
            maxValue = 100f,
            currentLeft = 20f,
            currentRight = 80f,
            currentPosition = 40f,
            onLeftChange = {},
            onRightChange = {}
        )
    }
}

/**
 * Preview with the selection spanning the whole range, so both mask panels are skipped.
 */
@Preview(showBackground = true)
@Composable
private fun PreviewTrimRangeSliderFull() {
    FilmixTheme {
        TrimRangeSlider(
            minValue = 0f,
            maxValue = 100f,
            currentLeft = 0f,
            currentRight = 100f,
            currentPosition = 50f,
            onLeftChange = {},
            onRightChange = {}
        )
    }
}
