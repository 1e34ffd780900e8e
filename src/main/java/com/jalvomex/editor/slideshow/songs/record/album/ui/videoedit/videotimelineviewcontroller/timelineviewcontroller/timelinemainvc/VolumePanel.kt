/*
 * Draws a bottom panel for adjusting a volume value that the caller owns. The panel never stores
 * volume itself: it shows the value it is given and reports changes through onVolumeChange, so the
 * slider and percentage only move once the caller passes the new value back on the next
 * recomposition. A full-screen Box pins a fixed-height Column to the bottom of the screen. The
 * Column holds a 48dp header with an optional close button and a dismiss button, then a centered
 * body with the percentage title and the slider. Two previews render the panel with and without
 * the close button.
 */
package com.jalvomex.editor.slideshow.songs.record.album.ui.videoedit.videotimelineviewcontroller.timelineviewcontroller.timelinemainvc

import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Check
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.asPaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.navigationBars
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.withStyle
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.sp
import com.jalvomex.editor.slideshow.songs.record.album.R
import com.jalvomex.editor.slideshow.songs.record.album.ui.common.AudioSliderWithThumb

val volumePanelLambda1: @Composable () -> Unit = {
}

/**
 * Content of the dismiss button at the top right: a white 24dp check icon.
 */
val volumePanelLambda2: @Composable () -> Unit = {
    androidx.compose.material3.Icon(
        imageVector = Icons.Default.Check,
        contentDescription = "确认",
        modifier = Modifier.size(24.dp),
        tint = Color.White,
    )
}

@Composable
fun VolumePanel(
    volume: Float,
    onVolumeChange: (Float) -> Unit,
    onDismiss: () -> Unit,
    onClose: (() -> Unit)? = null,
) {
    // The panel is made taller by the navigation bar inset, and navigationBarsPadding below takes
    // that inset back off. This keeps the usable area at TimelineAreaHeight + L1ToolbarHeight on
    // every device.
    val navBottom = WindowInsets.navigationBars.asPaddingValues().calculateBottomPadding()
    val panelHeight =
        TimelineAreaHeight + L1ToolbarHeight + navBottom

    // Fills the whole screen only to place the panel at the bottom; this Box adds no click
    // handling of its own, so taps are swallowed only inside the panel Column.
    Box(
        modifier = Modifier.fillMaxSize(),
        contentAlignment = Alignment.BottomCenter,
    ) {
        // Modifier order matters here: height, background and clickable come before
        // navigationBarsPadding, so the panel color and the tap-swallowing area reach under the
        // navigation bar, while the children are laid out only in the space above it.
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .height(panelHeight)
                .background(PanelBgColor)
                // Swallows taps so they don't reach the content behind the panel.
                .clickable(
                    interactionSource = remember { MutableInteractionSource() },
                    indication = null,
                    onClick = {},
                )
                .navigationBarsPadding(),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start,
        ) {
            // Header strip, 48dp tall; both 36dp buttons are centered vertically in it and sit
            // 12dp in from their edges.
            Box(
                modifier = Modifier.fillMaxWidth().height(48.dp),
                contentAlignment = Alignment.TopStart,
            ) {
                // The close button exists only when a handler is passed; with the default null the
                // header holds only the dismiss button.
                if (onClose != null) {
                    IconButton(
                        onClick = onClose,
                        modifier = Modifier.align(Alignment.CenterStart).padding(start = 12.dp).size(36.dp),
                    ) { ComposableSingletonsVolumePanelKt.lambda_1() }
                }
                IconButton(
                    onClick = onDismiss,
                    modifier = Modifier.align(Alignment.CenterEnd).padding(end = 12.dp).size(36.dp),
                ) { volumePanelLambda2() }
            }

            // weight(1f) gives the body all the height left after the 48dp header, and the title
            // and slider are centered in that space.
            Box(
                modifier = Modifier.fillMaxWidth().weight(1f),
                contentAlignment = Alignment.Center,
            ) {
                Column(
                    modifier = Modifier.fillMaxWidth(),
                    horizontalAlignment = Alignment.CenterHorizontally,
                ) {
                    // The title is the volume label and a colon in grey, followed by the
                    // percentage in the selected color; the fraction is scaled by 100 and
                    // truncated, so 0.75 shows 75 and 0.756 also shows 75.
                    val annotatedTitle = buildAnnotatedString {
                        withStyle(SpanStyle(color = Color(0xFFA9A7AE))) {
                            append(stringResource(R.string.volume))
                            append(":")
                        }
                        withStyle(SpanStyle(color = EditToolSelectedColor)) {
                            append((volume * 100).toInt().toString())
                        }
                    }
                    Text(
                        text = annotatedTitle,
                        fontSize = 16.sp,
                        fontWeight = FontWeight.Medium,
                        modifier = Modifier.padding(bottom = 22.dp),
                    )
                    Row(
                        modifier = Modifier.fillMaxWidth().padding(horizontal = 44.dp),
                        horizontalArrangement = Arrangement.Start,
                        verticalAlignment = Alignment.CenterVertically,
                    ) {
                        Text(
                            text = stringResource(R.string.volume),
                            color = Color(0xFF8E8C90),
                            fontSize = 15.sp,
                            fontWeight = FontWeight.Medium,
                        )
                        androidx.compose.foundation.layout.Spacer(modifier = Modifier.width(37.dp))
                        // The slider works on a 0..100 scale while callers use a 0..1 fraction:
                        // volume 0.75 is passed as 75, and a drag to 40 calls
                        // onVolumeChange(0.4f). onValueChangeFinished does nothing, so every
                        // change goes out through onVolumeChange as it happens.
                        AudioSliderWithThumb(
                            value = volume * 100f,
                            maxValue = 100f,
                            thumbPainter = painterResource(R.drawable.play_ic_schedule),
                            thumbSize = 26.dp,
                            onValueChange = { onVolumeChange(it / 100f) },
                            onValueChangeFinished = {},
                            modifier = Modifier.weight(1f).height(24.dp),
                            activeColor = EditToolSelectedColor,
                            inactiveColor = SliderInactiveColor,
                            trackHeight = 4.dp,
                        )
                    }
                }
            }
        }
    }
}

/**
 * Preview of the default layout: no close button, and volume 0.75 shown as 75.
 */
@Preview
@Composable
private fun VolumePanelPreview() {
    VolumePanel(
        volume = 0.75f,
        onVolumeChange = {},
        onDismiss = {},
        onClose = null,
    )
}

/**
 * Same preview with a close handler, so the left header button is drawn too.
 */
@Preview
@Composable
private fun VolumePanelWithClosePreview() {
    VolumePanel(
        volume = 0.75f,
        onVolumeChange = {},
        onDismiss = {},
        onClose = {},
    )
}
