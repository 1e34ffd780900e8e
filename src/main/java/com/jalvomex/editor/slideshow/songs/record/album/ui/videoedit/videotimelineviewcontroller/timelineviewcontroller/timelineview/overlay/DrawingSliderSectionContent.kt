/*
 * Draws a 30 dp round label showing the slider value rounded to a whole number. The label is
 * shifted horizontally so it sits over the position given by fraction, using the box's maxWidth
 * minus fixed side padding.
 */
package com.jalvomex.editor.slideshow.songs.record.album.ui.videoedit.videotimelineviewcontroller.timelineviewcontroller.timelineview.overlay

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.BoxWithConstraintsScope
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.PlatformTextStyle
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/**
 * Circular value label whose horizontal position follows the slider fraction.
 */
internal class DrawingSliderSectionContent(
    private val fraction: Float,
    private val value: Float,
) : @Composable BoxWithConstraintsScope.() -> Unit {

    @Composable
    override fun invoke(scope: BoxWithConstraintsScope) {
        // The fixed widths on both sides of the track add up to 103 dp, and whatever remains
        // becomes sectionWidth.
        val horizontalPadding = 6.dp + 36.dp + 6.dp + 13.dp + 36.dp + 6.dp
        val sectionWidth = scope.maxWidth - horizontalPadding
        val circleSize = 30.dp
        // The circle starts after a 58 dp left inset, moves across the section width minus 20 dp,
        // then backs off by half its size to center. For example, maxWidth 303 dp and fraction 0.5
        // give 58 + 0.5 x 180 - 15 = 133 dp.
        val circleStartX = 6.dp + 36.dp + 6.dp + 10.dp + fraction * (sectionWidth - 20.dp) - (circleSize / 2)
        Text(
            text = String.format("%.0f", value),
            modifier = Modifier
                .offset(x = circleStartX, y = 0.dp)
                .size(circleSize)
                .background(Color(0xFF282727), CircleShape)
                .border(3.dp, Color.White, CircleShape)
                .padding(4.dp),
            color = Color.White,
            fontSize = 14.sp,
            fontWeight = FontWeight.Normal,
            textAlign = TextAlign.Center,
            style = TextStyle(
                platformStyle = PlatformTextStyle(
                    includeFontPadding = false
                )
            )
        )
    }
}
