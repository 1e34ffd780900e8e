/*
 * Shows a 48 dp bottom panel that slides up into view when visible is true and back down when
 * false, holding one slider for text opacity. The slider edits a local float state seeded from
 * alpha clamped to 0..1. Only on release does it hand the caller that value scaled by 100.
 */
package com.jalvomex.editor.slideshow.songs.record.album.ui.videoedit.videotimelineviewcontroller.timelineviewcontroller.timelineview.edittext

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.slideInVertically
import androidx.compose.animation.slideOutVertically
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Slider
import androidx.compose.material3.SliderDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import com.jalvomex.editor.slideshow.songs.record.album.ui.theme.FilmixTheme

private val PanelBgColor = Color(0xFF161719)
private val TrackActiveColor = Color(0xFF1092E4)
private val TrackInactiveColor = Color(0xFF5F5B68)

@Composable
fun TextAlphaPanel(
    visible: Boolean,
    alpha: Float = 1f,
    onAlphaChanged: (Float) -> Unit,
) {
    // Keyed on alpha, so a new alpha from the caller resets the slider, while drags between
    // releases stay local. Clamping turns an input such as 1.5 into 1.
    val sliderValue = remember(alpha) { mutableFloatStateOf(alpha.coerceIn(0f, 1f)) }
    // Each lambda returns the panel's own height, so it enters from, and exits to, fully below its
    // slot.
    AnimatedVisibility(
        visible = visible,
        enter = slideInVertically(initialOffsetY = { it }),
        exit = slideOutVertically(targetOffsetY = { it }),
    ) {
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .height(48.dp)
                .background(PanelBgColor),
            contentAlignment = Alignment.Center,
        ) {
            // Each drag step only updates the local state, and the caller hears nothing until
            // onValueChangeFinished.
            Slider(
                value = sliderValue.floatValue,
                onValueChange = { sliderValue.floatValue = it },
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(horizontal = 50.dp),
                valueRange = 0f..1f,
                // Reports the alpha as a percentage once dragging ends.
                onValueChangeFinished = { onAlphaChanged(sliderValue.floatValue * 100f) },
                colors = SliderDefaults.colors(
                    thumbColor = Color.White,
                    activeTrackColor = TrackActiveColor,
                    inactiveTrackColor = TrackInactiveColor,
                ),
            )
        }
    }
}

/**
 * Starts at 190/255, about 0.745, so a release at that position would report about 74.5.
 */
@Preview(showBackground = true)
@Composable
fun PreviewTextAlphaPanel() { FilmixTheme { TextAlphaPanel(visible = true, alpha = 190f / 255f, onAlphaChanged = {}) } }
