/*
 * Draws a horizontally scrolling ruler of ticks from minValue to maxValue under a fixed centre
 * indicator, where the scroll offset in pixels stands for the selected value. Three effects share
 * one ScrollState: an external value scrolls the ruler to its tick, every scroll change is turned
 * back into a value and reported, and when scrolling stops the ruler animates onto the nearest
 * tick. Offsets and values are converted only through calculateScrollFromValue and
 * calculateValueFromScroll, so both rest on the same pixel spacing per step.
 */
package com.jalvomex.editor.slideshow.songs.record.album.ui.common

import androidx.compose.foundation.background
import androidx.compose.foundation.gestures.animateScrollBy
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.wrapContentWidth
import androidx.compose.foundation.rememberScrollState
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.snapshotFlow
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.launch
import kotlin.math.roundToInt

@Composable
fun RulerSlider(
    value: Int,
    onValueChange: (Int) -> Unit,
    modifier: Modifier = Modifier,
    minValue: Int = -50,
    maxValue: Int = 50,
    backgroundColor: Color = Color(0xFF282727),
    scaleColor: Color = Color(0xFF999999),
    indicatorColor: Color = Color.White,
    scaleSpacing: Dp = 8.dp, 
    shortScaleHeight: Dp = 6.dp,
    longScaleHeight: Dp = 10.dp,
    scaleWidth: Dp = 1.dp,
    indicatorWidth: Dp = 2.dp,
    indicatorHeight: Dp = 15.dp,
    rulerHeight: Dp = 31.dp,
    gradientWidth: Dp = 60.dp,
    showValueText: Boolean = true,
    showNumberAnnotations: Boolean = true,
    numberColor: Color = Color(0xFF4A4A4A),
    distanceFromScaleToNumber: Dp = 12.dp

) {

    val density = LocalDensity.current
    val scope = rememberCoroutineScope()
    val scaleSpacingPx = with(density) { scaleSpacing.toPx() }

    // One tick per integer, both ends included, so the defaults of -50..50 give 101 ticks.
    val totalScales = maxValue - minValue + 1
    // Adds 4dp to each ruler height when labels are shown.
    val numberAnnotationHeight = if (showNumberAnnotations) 4.dp else 0.dp

    // rememberScrollState takes this offset only the first time it is composed, so later changes
    // to value move the ruler through the LaunchedEffect below.
    val initialScroll = remember(value, scaleSpacingPx) {
        calculateScrollFromValue(minValue, scaleSpacingPx, value)
    }
    val scrollState = rememberScrollState(initialScroll)

    // Holds the last value sent to onValueChange so that the same value is never reported twice in
    // a row; starting at value keeps the first scroll emission from reporting the initial value.
    val currentCalculatedValue = remember { mutableIntStateOf(value) }
    // Lets the long-running collector call the newest callback without the effect restarting.
    val currentOnValueChange = rememberUpdatedState(onValueChange)

    // Move the ruler when the value is changed from outside
    LaunchedEffect(value) {
        val targetScroll = calculateScrollFromValue(minValue, scaleSpacingPx, value)
        // Jumps straight to the tick without animation; when the ruler already sits at that
        // offset, nothing is done.
        if (scrollState.value != targetScroll) {
            scrollState.scrollTo(targetScroll)
        }
    }

    // Report the value under the indicator while scrolling
    LaunchedEffect(scrollState) {
        // With 16px per step and minValue -50, scroll 1207 gives 75.4, rounded to 75, reported as
        // 25; scroll 1210 gives 75.6, reported as 26.
        snapshotFlow { scrollState.value }
            .distinctUntilChanged()
            .collect { scroll ->
                val newValue = calculateValueFromScroll(scaleSpacingPx, minValue, maxValue, scroll)
                if (newValue != currentCalculatedValue.intValue) {
                    currentCalculatedValue.intValue = newValue
                    currentOnValueChange.value(newValue)
                }
            }
    }

    // Snap to the nearest scale once scrolling stops
    LaunchedEffect(scrollState) {
        // This flow also emits false once at start, and again after each snap animation; by then
        // the offset already matches its tick, so the snap does not repeat.
        snapshotFlow { scrollState.isScrollInProgress }
            .distinctUntilChanged()
            .collect { inProgress ->
                if (!inProgress) {
                    val currentValue = calculateValueFromScroll(scaleSpacingPx, minValue, maxValue, scrollState.value)
                    val targetScroll = calculateScrollFromValue(minValue, scaleSpacingPx, currentValue)
                    if (scrollState.value != targetScroll) {
                        // Runs the animation in its own coroutine so the collector is not
                        // suspended while it plays.
                        scope.launch {
                            scrollState.animateScrollBy((targetScroll - scrollState.value).toFloat())
                        }
                    }
                }
            }
    }

    Column(
        modifier = modifier.fillMaxWidth(),
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        if (showValueText) {
            Text(
                text = value.toString(), 
                color = Color.White,
                fontSize = 18.sp,
                fontWeight = FontWeight.SemiBold,
            )
        }

        BoxWithConstraints(
            modifier = Modifier
                .fillMaxWidth()
                .height(rulerHeight + numberAnnotationHeight)
        ) {
            val rulerWidthPx = with(density) { maxWidth.toPx() }
            // Half the width minus half a tick cell, so at scroll 0 the centre of the first tick
            // sits under the indicator and each step of scaleSpacing moves the next tick there; it
            // stays at zero when the box is narrower than one cell.
            val sideSpacing = (maxWidth / 2f - scaleSpacing / 2f).coerceAtLeast(0.dp)

            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .height(rulerHeight + numberAnnotationHeight) 
                    .horizontalScroll(scrollState),
                verticalAlignment = Alignment.Bottom
            ) {
                Spacer(Modifier.width(sideSpacing))
                (0 until totalScales).forEach { index ->
                    val scaleValue = index + minValue
                    // Negative multiples also match, since -5 % 5 is 0; every fifth tick is long
                    // and every tenth is labelled.
                    val isMajor = scaleValue % 5 == 0
                    val isLabeled = scaleValue % 10 == 0
                    val scaleHeight = if (isMajor) longScaleHeight else shortScaleHeight

                    Box(
                        modifier = Modifier
                            .width(scaleSpacing)
                            .height(rulerHeight + numberAnnotationHeight),
                        contentAlignment = Alignment.BottomCenter
                    ) {
                        if (showNumberAnnotations && isLabeled) {
                            Text(
                                text = scaleValue.toString(),
                                modifier = Modifier
                                    .align(Alignment.BottomCenter)
                                    .padding(bottom = shortScaleHeight + distanceFromScaleToNumber)
                                    .wrapContentWidth(unbounded = true),
                                color = numberColor,
                                fontSize = 11.sp,
                                maxLines = 1
                            )
                        }
                        Box(
                            modifier = Modifier
                                .align(Alignment.BottomCenter)
                                .width(scaleWidth)
                                .height(scaleHeight)
                                .background(scaleColor)
                        )
                    }
                }
                Spacer(Modifier.width(sideSpacing))
            }

            // Placed after the Row so it is drawn over the ticks, at the horizontal centre that
            // the side spacers line up with.
            Box(
                modifier = Modifier
                    .align(Alignment.BottomCenter)
                    .width(indicatorWidth)
                    .height(indicatorHeight)
                    .background(indicatorColor)
            )

            // Fades the left edge from the background colour to transparent over the scrolling
            // ticks.
            Box(
                modifier = Modifier
                    .align(Alignment.CenterStart)
                    .width(gradientWidth)
                    .height(rulerHeight + numberAnnotationHeight) 
                    .background(brush = Brush.horizontalGradient(listOf(backgroundColor, backgroundColor.copy(alpha = 0f))))
            )
            // The same fade mirrored on the right edge.
            Box(
                modifier = Modifier
                    .align(Alignment.CenterEnd)
                    .width(gradientWidth)
                    .height(rulerHeight + numberAnnotationHeight) 
                    .background(brush = Brush.horizontalGradient(listOf(backgroundColor.copy(alpha = 0f), backgroundColor)))
            )
        }
    }
}

/**
 * Rounds to the nearest tick and clamps the result to the range.
 */
private fun calculateValueFromScroll(scaleSpacingPx: Float, minValue: Int, maxValue: Int, scroll: Int): Int {
    return ((scroll / scaleSpacingPx).roundToInt() + minValue).coerceIn(minValue, maxValue)
}

/**
 * The inverse: (25 - -50) * 16px = 1200px, which is always a whole number of steps from the first
 * tick.
 */
private fun calculateScrollFromValue(minValue: Int, scaleSpacingPx: Float, value: Int): Int {
    return ((value - minValue) * scaleSpacingPx).roundToInt()
}

/**
 * Previews at zero, a positive and a negative value, using the default -50..50 range.
 */
@Preview(showBackground = true)
@Composable
private fun PreviewRulerSlider() {
    RulerSlider(value = 0, onValueChange = {})
}

@Preview(showBackground = true)
@Composable
private fun PreviewRulerSliderValue25() {
    RulerSlider(value = 25, onValueChange = {})
}

@Preview(showBackground = true)
@Composable
private fun PreviewRulerSliderNegative() {
    RulerSlider(value = -30, onValueChange = {})
}
