package com.jalvomex.editor.slideshow.songs.record.album.ui.common

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.Image
import androidx.compose.foundation.gestures.detectHorizontalDragGestures
import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.CornerRadius
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.painter.Painter
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import com.jalvomex.editor.slideshow.songs.record.album.R
import kotlin.ranges.coerceAtLeast
import kotlin.ranges.coerceIn

// Gradient colors: #FF5D38 to #FF8F4C
val ProgressGradientStartColor = Color(0xFFFF5D38)
val ProgressGradientEndColor = Color(0xFFFF8F4C)
val ProgressTrackColor = Color(0xFFD8D8D8)

// Slider colors
val AudioSliderActiveColor = Color(0xFF34CCFF)
val AudioSliderInactiveColor = Color.White.copy(alpha = 0.2f) // #33FFFFFF

// ============ SLIDER WITH THUMB (for Music trim screen timeline) ============

/**
 * Custom slider with a rounded track.
 *
 * Features:
 * - Active portion in [activeColor]
 * - Semi-transparent inactive portion
 * - White circular thumb unless [thumbContent] is given
 * - Rounded track ends
 *
 * @param value Current value (0f to maxValue)
 * @param maxValue Maximum value (at least 0.01f is used)
 * @param onValueChange Callback when value changes
 * @param onValueChangeFinished Callback after a tap or at the end of a drag
 * @param onDragStart Callback when a drag starts
 * @param modifier Modifier for the slider
 * @param activeColor Color for active portion
 * @param inactiveColor Color for inactive portion
 * @param trackHeight Height of the track
 * @param thumbSize Size of the thumb
 * @param thumbContent Optional content drawn as the thumb
 */
@Composable
fun AudioSlider(
    value: Float,
    maxValue: Float,
    onValueChange: (Float) -> Unit,
    onValueChangeFinished: () -> Unit,
    onDragStart: () -> Unit = {},
    modifier: Modifier = Modifier,
    activeColor: Color = AudioSliderActiveColor,
    inactiveColor: Color = AudioSliderInactiveColor,
    trackHeight: Dp = 4.dp,
    thumbSize: Dp = 12.dp,
    thumbContent: (@Composable () -> Unit)? = null
) {
    val density = LocalDensity.current
    val trackHeightPx = with(density) { trackHeight.toPx() }
    val thumbSizePx = with(density) { thumbSize.toPx() }
    // maxValue is clamped to at least 0.01f so the division below never divides by zero. A
    // maxValue of 0 or less therefore treats any value of 0.01f or more as full.
    val safeMaxValue = maxValue.coerceAtLeast(0.01f)
    // Out-of-range values pin the thumb to an end instead of drawing it outside the track.
    val fraction = (value / safeMaxValue).coerceIn(0f, 1f)
    val thumbRadiusPx = thumbSizePx / 2

    // The slider is fully controlled: taps and drags only report values, and the thumb moves only
    // when the caller passes the new value back in. The 24dp height gives a touch area larger than
    // the default thumb.
    BoxWithConstraints(
        modifier = modifier.height(24.dp),
        contentAlignment = Alignment.CenterStart
    ) {
        val containerWidthPx = with(density) { maxWidth.toPx() }

        // Handle tap/drag
        Box(
            modifier = Modifier
                .fillMaxSize()
                .pointerInput(safeMaxValue, containerWidthPx) {
                    detectTapGestures { offset ->
                        val newFraction = ((offset.x - thumbRadiusPx) / (containerWidthPx - thumbSizePx)).coerceIn(0f, 1f)
                        onValueChange(newFraction * safeMaxValue)
                        // A tap has no drag end, so it reports the value and the finish back to
                        // back.
                        onValueChangeFinished()
                    }
                }
                .pointerInput(safeMaxValue, containerWidthPx) {
                    // Drag changes are consumed so enclosing scrollable or draggable parents do
                    // not also react to the same movement.
                    detectHorizontalDragGestures(
                        onDragStart = { onDragStart() },
                        onDragEnd = { onValueChangeFinished() }
                    ) { change, _ ->
                        change.consume()
                        val newFraction = ((change.position.x - thumbRadiusPx) / (containerWidthPx - thumbSizePx)).coerceIn(0f, 1f)
                        // Drags report values continuously. onValueChangeFinished fires only from
                        // onDragEnd, not per move.
                        onValueChange(newFraction * safeMaxValue)
                    }
                },
            contentAlignment = Alignment.CenterStart
        ) {
            Canvas(
                modifier = Modifier
                    .fillMaxWidth()
                    .height(thumbSize)
            ) {
                // The track is inset by the thumb radius on both sides, using the same geometry as
                // the hit test. At fraction 0 or 1 the thumb circle then sits fully inside the
                // canvas.
                val trackWidth = size.width - thumbSizePx
                val activeWidth = trackWidth * fraction
                val trackY = size.height / 2
                val trackCornerRadius = trackHeightPx / 2
                val trackTop = trackY - trackCornerRadius

                // Inactive track (full width)
                drawRoundRect(
                    color = inactiveColor,
                    topLeft = Offset(thumbRadiusPx, trackTop),
                    size = Size(trackWidth, trackHeightPx),
                    cornerRadius = CornerRadius(trackCornerRadius)
                )

                // Active track (left portion)
                if (activeWidth > 0f) {
                    drawRoundRect(
                        color = activeColor,
                        topLeft = Offset(thumbRadiusPx, trackTop),
                        size = Size(activeWidth, trackHeightPx),
                        cornerRadius = CornerRadius(trackCornerRadius)
                    )
                }

                // Default thumb (white circle)
                if (thumbContent == null) {
                    drawCircle(
                        color = Color.White,
                        radius = thumbRadiusPx,
                        center = Offset(thumbRadiusPx + activeWidth, trackY)
                    )
                }
            }

            // A custom thumb is placed by start padding over the same travel as the drawn thumb.
            // coerceAtLeast(0f) keeps the padding from going negative when the container is
            // narrower than the thumb.
            if (thumbContent != null) {
                // Position of thumb based on value
                val thumbOffsetDp = with(density) {
                    ((containerWidthPx - thumbSizePx).coerceAtLeast(0f) * fraction).toDp()
                }
                Box(
                    modifier = Modifier
                        .padding(start = thumbOffsetDp)
                        .size(thumbSize),
                    contentAlignment = Alignment.Center
                ) {
                    thumbContent()
                }
            }
        }
    }
}

/**
 * Slider with a painter as thumb.
 *
 * @param value Current value (0f to maxValue)
 * @param maxValue Maximum value
 * @param thumbPainter Painter for the thumb
 * @param thumbSize Size of the thumb
 * @param onValueChange Callback when value changes
 * @param onValueChangeFinished Callback after a tap or at the end of a drag
 * @param onDragStart Callback when a drag starts
 * @param modifier Modifier for the slider
 * @param activeColor Color for active portion
 * @param inactiveColor Color for inactive portion
 * @param trackHeight Height of the track
 */
@Composable
fun AudioSliderWithThumb(
    value: Float,
    maxValue: Float,
    thumbPainter: Painter,
    thumbSize: Dp = 16.dp,
    onValueChange: (Float) -> Unit,
    onValueChangeFinished: () -> Unit,
    onDragStart: () -> Unit = {},
    modifier: Modifier = Modifier,
    activeColor: Color = AudioSliderActiveColor,
    inactiveColor: Color = AudioSliderInactiveColor,
    trackHeight: Dp = 4.dp
) {
    // Delegates to AudioSlider, with the painter filling a thumbSize box. A null
    // contentDescription keeps the image out of accessibility output.
    AudioSlider(
        value = value,
        maxValue = maxValue,
        onValueChange = onValueChange,
        onValueChangeFinished = onValueChangeFinished,
        onDragStart = onDragStart,
        modifier = modifier,
        activeColor = activeColor,
        inactiveColor = inactiveColor,
        trackHeight = trackHeight,
        thumbSize = thumbSize,
        thumbContent = {
            // Thumb drawable
            Image(
                painter = thumbPainter,
                contentDescription = null,
                modifier = Modifier.fillMaxSize()
            )
        }
    )
}

/**
 * Gradient progress bar for processing states.
 * 
 * @param progress Progress value (0f to 1f)
 * @param modifier Modifier
 */
@Composable
fun GradientProgressBar(
    progress: Float,
    modifier: Modifier = Modifier,
    startColor: Color = ProgressGradientStartColor,
    endColor: Color = ProgressGradientEndColor,
    trackColor: Color = ProgressTrackColor
) {
    Canvas(modifier = modifier) {
        // A radius of half the height gives fully round caps on both the track and the fill.
        val cornerRadius = size.height / 2f

        // Track (background)
        drawRoundRect(
            color = trackColor,
            cornerRadius = CornerRadius(cornerRadius),
            size = size
        )

        // Gradient progress - ensure minimum width for visibility
        val clampedProgress = progress.coerceIn(0f, 1f)
        // At zero progress only the track is drawn, so there is no minimum-width dot.
        if (clampedProgress > 0f) {
            // The gradient spans the full bar width rather than the filled part. Each x position
            // keeps its colour as progress grows, so at 50% only the first half of the colour
            // range shows.
            val gradientBrush = Brush.linearGradient(
                colors = listOf(startColor, endColor),
                start = Offset(0f, cornerRadius),
                end = Offset(size.width, cornerRadius)
            )

            // Use full corner radius for smooth caps, but ensure minimum width
            val actualWidth = (size.width * clampedProgress).coerceAtLeast(size.height)

            drawRoundRect(
                brush = gradientBrush,
                cornerRadius = CornerRadius(cornerRadius),
                size = Size(actualWidth, size.height)
            )
        }
    }
}

// ============ PREVIEWS ============

@Preview(showBackground = true)
@Composable
private fun PreviewGradientProgressBar() {
    MaterialTheme {
        // Mock gradient using colors
        Canvas(
            modifier = Modifier
                .fillMaxWidth()
                .height(6.dp)
                .padding(horizontal = 64.dp)
        ) {
            val cornerRadius = size.height / 2f
            
            // Track
            drawRoundRect(
                color = ProgressTrackColor,
                cornerRadius = CornerRadius(cornerRadius),
                size = size
            )
            
            // 55% gradient progress
            val progress = 0.55f
            // This preview draws its own bar instead of calling GradientProgressBar. Its gradient
            // spans only the filled width and has no minimum width.
            val gradientBrush = Brush.linearGradient(
                colors = listOf(ProgressGradientStartColor, ProgressGradientEndColor),
                start = Offset(0f, 0f),
                end = Offset(size.width * progress, 0f)
            )
            
            drawRoundRect(
                brush = gradientBrush,
                cornerRadius = CornerRadius(cornerRadius),
                size = Size(size.width * progress, size.height)
            )
        }
    }
}

@Preview(showBackground = true)
@Composable
private fun PreviewAudioSlider() {
    // Holding the value in state lets the preview respond to taps and drags.
    var value by remember { mutableFloatStateOf(50f) }
    MaterialTheme {
        AudioSlider(
            value = value,
            maxValue = 100f,
            onValueChange = { value = it },
            onValueChangeFinished = {},
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = 16.dp)
        )
    }
}

@Preview(showBackground = true)
@Composable
private fun PreviewAudioSliderEmpty() {
    MaterialTheme {
        // With a fixed value and a no-op onValueChange, this preview's thumb never moves.
        AudioSlider(
            value = 0f,
            maxValue = 100f,
            onValueChange = {},
            onValueChangeFinished = {},
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = 16.dp)
        )
    }
}

@Preview(showBackground = true)
@Composable
private fun PreviewAudioSliderFull() {
    MaterialTheme {
        AudioSlider(
            value = 100f,
            maxValue = 100f,
            onValueChange = {},
            onValueChangeFinished = {},
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = 16.dp)
        )
    }
}

@Preview(showBackground = true)
@Composable
private fun PreviewAudioSliderWithThumb() {
    var value by remember { mutableFloatStateOf(30f) }
    MaterialTheme {
        AudioSliderWithThumb(
            value = value,
            maxValue = 100f,
            thumbPainter = painterResource(id = R.drawable.ic_play_timepoints),
            thumbSize = 16.dp,
            onValueChange = { value = it },
            onValueChangeFinished = {},
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = 16.dp)
        )
    }
}

@Preview(showBackground = true)
@Composable
private fun PreviewAudioSliderWithThumbHighValue() {
    MaterialTheme {
        var value by remember { mutableFloatStateOf(85f) }
        AudioSliderWithThumb(
            value = value,
            maxValue = 100f,
            thumbPainter = painterResource(id = R.drawable.ic_play_timepoints),
            thumbSize = 16.dp,
            onValueChange = { value = it },
            onValueChangeFinished = {},
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = 16.dp)
        )
    }
}
