/*
 * Small shared pieces of the drawing panel: two colours, the top bar's back and confirm icons, and
 * the value bubble that follows the pen-width slider. The bubble is an extension on
 * BoxWithConstraintsScope because it needs the box's maxWidth to turn the slider fraction into an
 * offset.
 */
package com.jalvomex.editor.slideshow.songs.record.album.ui.videoedit.videotimelineviewcontroller.timelineviewcontroller.timelineview.overlay

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraintsScope
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowBack
import androidx.compose.material.icons.filled.Check
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/** Background behind the drawing panel previews, and the handle colour of the overlay previews. */
val OverlayEmptyBackgroundColor = Color(0xFF20265A)
val OverlayHandleColor = Color(0xFF282727)

/** Back icon of the drawing panel top bar. */
@Suppress("DEPRECATION")
fun drawingBackIcon(): ImageVector = Icons.Filled.ArrowBack

/** Confirm icon of the drawing panel top bar. */
fun drawingConfirmIcon(): ImageVector = Icons.Filled.Check

/**
 * Bubble over the width slider showing the pen width, placed at [normalized] (0..1) of the
 * slider's width.
 */
@Composable
fun BoxWithConstraintsScope.DrawingSliderValueBubble(normalized: Float, width: Float) {
    // The offset is the fraction of maxWidth minus 14 dp. For example, 0.5 on a 300 dp box gives
    // 136 dp, placing the bubble's left edge 14 dp before that point. Fractions outside 0..1 are
    // clamped.
    Box(
        Modifier
            .offset(x = maxWidth * normalized.coerceIn(0f, 1f) - 14.dp)
            .background(Color.White, RoundedCornerShape(4.dp))
            .padding(horizontal = 6.dp, vertical = 2.dp)
    ) {
        // The width is shown truncated to a whole number, so 7.9 shows as 7.
        Text(width.toInt().toString(), color = Color.Black, fontSize = 11.sp)
    }
}
