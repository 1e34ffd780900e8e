/*
 * Draws a bottom-pinned Compose panel for editing a clip's volume and its fade-in and fade-out
 * flags. The panel keeps no state of its own: every value arrives as a parameter and every change
 * leaves through a callback. Volume comes in as 0..1 and is scaled to 0..100 for the slider and
 * the percentage label. Slider output is divided back by 100 before it reaches onVolumeChange.
 * Each toggle row reports both fade flags together, flipping only its own, and a full-screen click
 * catcher behind the panel swallows taps outside it.
 */
package com.jalvomex.editor.slideshow.songs.record.album.ui.videoedit.videotimelineviewcontroller.timelineviewcontroller.timelinemainvc

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.asPaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.navigationBars
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.withStyle
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.jalvomex.editor.slideshow.songs.record.album.R
import com.jalvomex.editor.slideshow.songs.record.album.ui.common.AudioSliderWithThumb

/**
 * The caller owns fadeInEnabled, fadeOutEnabled and volume and must pass updated values back in,
 * because nothing here is held as remembered state; without that, the switches and slider snap
 * back on the next recomposition. Example: volume 0.6 puts the slider at 60 and shows 60 in the
 * title.
 */
@Composable
fun FadePanel(
    fadeInEnabled: Boolean,
    fadeOutEnabled: Boolean,
    volume: Float,                        // 0f..1f
    onFadeChanged: (Boolean, Boolean) -> Unit,
    onVolumeChange: (Float) -> Unit,      // 0f..1f out
    onDismiss: () -> Unit,
    onConfirm: () -> Unit,
) {
    // Slider works in 0..100 space
    val sliderValue = volume * 100f
    // Keyed on onVolumeChange, so the slider receives the same lambda instance across
    // recompositions until the callback itself changes. Example: a drag to 37.5 calls
    // onVolumeChange(0.375).
    val handleSliderChange = remember(onVolumeChange) {
        { value: Float -> onVolumeChange(value / 100f) }
    }
    // Releasing the slider triggers nothing, because every intermediate value has already been
    // forwarded through handleSliderChange; remember with no keys keeps one instance for the
    // panel's lifetime.
    val handleSliderFinished = remember { {} }

    // The bottom navigation-bar inset in dp; it is zero when there is no bar, and the panel height
    // then reduces to the two height constants.
    val navBarBottom = WindowInsets.navigationBars
        .asPaddingValues()
        .calculateBottomPadding()
    // Adds the nav-bar inset because navigationBarsPadding below takes it back out, leaving
    // TimelineAreaHeight + L1ToolbarHeight for the content.
    val panelHeight = TimelineAreaHeight + L1ToolbarHeight + navBarBottom

    // Full screen catches outside taps without dismissing
    Box(
        modifier = Modifier
            .fillMaxSize()
            .clickable(
                interactionSource = remember { MutableInteractionSource() },
                indication = null,
                onClick = {}
            ),
        contentAlignment = Alignment.BottomCenter
    ) {
        // Panel pinned to the bottom; draws its own background across the nav-bar inset
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .height(panelHeight)
                .background(PanelBgColor)
                .navigationBarsPadding()
        ) {
            // ── Header row: ← (close) | ✓ (confirm) ──
            Box(
                modifier = Modifier
                    .fillMaxWidth()
                    .height(48.dp),
                contentAlignment = Alignment.TopStart
            ) {
                // Calls onDismiss directly; the panel does not restore earlier volume or fade
                // values itself, so any reverting is up to the caller.
                IconButton(
                    onClick = onDismiss,
                    modifier = Modifier.align(Alignment.CenterStart)
                        .padding(start = 12.dp)
                        .size(24.dp)
                ) {
                    Icon(
                        painter = painterResource(R.drawable.ic_edit_adjust_close),
                        contentDescription = "Close",
                        tint = Color(0xFFFFFFFF),
                        modifier = Modifier.size(24.dp)
                    )
                }

                // Forwards onConfirm only; volume and fade changes have already been pushed out
                // through their callbacks as they happened.
                IconButton(
                    onClick = onConfirm,
                    modifier = Modifier.align(Alignment.CenterEnd)
                        .padding(end = 12.dp)
                        .size(24.dp)
                ) {
                    Icon(
                        painter = painterResource(R.drawable.ic_edit_adjust_ok),
                        contentDescription = "Apply",
                        tint = Color(0xFFFFFFFF),
                        modifier = Modifier.size(24.dp)
                    )
                }
            }

            // ── Title: volume label and percentage ──
            Text(
                text = buildAnnotatedString {
                    // Label colour for the "Volume:" prefix; the colon is appended with no space,
                    // so the number follows immediately.
                    withStyle(SpanStyle(color = Color(0xFFA9A7AE))) {
                        append(stringResource(R.string.volume) + ":")
                    }
                    withStyle(SpanStyle(color = EditToolSelectedColor)) {
                        // toInt truncates toward zero, so 0.999 shows 99 rather than 100; values
                        // outside 0..1 are not clamped here and display as given.
                        append((volume * 100).toInt().toString())
                    }
                },
                fontSize = 16.sp,
                fontWeight = FontWeight.Medium,
                modifier = Modifier.align(Alignment.CenterHorizontally)
            )

            Spacer(Modifier.height(22.dp))

            // ── Volume row: label and slider ──
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(start = 40.dp),
                verticalAlignment = Alignment.CenterVertically
            ) {
                // The same volume string as the title, without the colon, used as the row label
                // beside the slider.
                Text(
                    text = stringResource(R.string.volume),
                    color = Color(0xFF8E8C90),
                    fontSize = 15.sp,
                    fontWeight = FontWeight.Medium
                )

                Spacer(Modifier.width(32.dp))

                // maxValue 100f below must stay in step with the ×100 and ÷100 scaling above;
                // changing one without the others would break the 0..1 mapping.
                val thumbPainter = painterResource(R.drawable.play_ic_schedule)
                // weight(1f) gives the slider the width left after the label and the 32dp spacer;
                // its 40dp end padding mirrors the row's 40dp start padding.
                AudioSliderWithThumb(
                    value = sliderValue,
                    maxValue = 100f,
                    thumbPainter = thumbPainter,
                    thumbSize = 26.dp,
                    onValueChange = handleSliderChange,
                    onValueChangeFinished = handleSliderFinished,
                    activeColor = EditToolSelectedColor,
                    inactiveColor = SliderInactiveColor,
                    trackHeight = 4.dp,
                    modifier = Modifier
                        .weight(1f)
                        .padding(end = 40.dp)
                        .height(24.dp)
                )
            }

            Spacer(Modifier.height(33.dp))

            // Flips only fade-in and passes fade-out through unchanged. Example: in=true,
            // out=false sends (false, false). The remember keys include both flags so the lambda
            // captures current values; without them it would keep stale flags and send the same
            // pair again.
            FadeToggleRow(
                label = stringResource(R.string.fade_in),
                checked = fadeInEnabled,
                onToggle = remember(fadeInEnabled, fadeOutEnabled, onFadeChanged) {
                    { onFadeChanged(!fadeInEnabled, fadeOutEnabled) }
                }
            )

            Spacer(Modifier.height(33.dp))

            // Mirror of the row above, flipping only fade-out. Example: in=true, out=false sends
            // (true, true).
            FadeToggleRow(
                label = stringResource(R.string.fade_out_2),
                checked = fadeOutEnabled,
                onToggle = remember(fadeInEnabled, fadeOutEnabled, onFadeChanged) {
                    { onFadeChanged(fadeInEnabled, !fadeOutEnabled) }
                }
            )

            Spacer(Modifier.height(40.dp))
        }
    }
}

/** Label + custom toggle switch. */
@Composable
fun FadeToggleRow(label: String, checked: Boolean, onToggle: () -> Unit) {
    // The whole row is clickable with no ripple, so a tap on either the label or the switch calls
    // onToggle.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .clickable(
                interactionSource = remember { MutableInteractionSource() },
                indication = null,
                onClick = onToggle
            )
            .padding(start = 40.dp, end = 46.dp),
        horizontalArrangement = Arrangement.SpaceBetween,
        verticalAlignment = Alignment.CenterVertically
    ) {
        // The switch after this label is drawn purely from checked, with no animation: the track
        // colour swaps and the thumb jumps between CenterStart and CenterEnd. The 15.5dp corner
        // radius is half the 31dp track height, which gives fully round ends.
        Text(
            text = label,
            color = Color(0xFF8E8C90),
            fontSize = 15.sp,
            fontWeight = FontWeight.Medium
        )
        // Track
        Box(
            modifier = Modifier
                .size(51.dp, 31.dp)
                .clip(RoundedCornerShape(15.5.dp))
                .background(if (checked) EditToolSelectedColor else SliderInactiveColor),
            contentAlignment = Alignment.Center
        ) {
            // Thumb — sits at the end when checked
            Box(
                modifier = Modifier
                    .size(27.dp)
                    .clip(CircleShape)
                    .background(Color.White)
                    .align(if (checked) Alignment.CenterEnd else Alignment.CenterStart)
                    .padding(horizontal = 2.dp)
            )
        }
    }
}

/**
 * Fade-in only at volume 0.6, so the title reads 60 and the thumb sits at 60 of 100. The callbacks
 * are no-ops, so taps in an interactive preview change nothing.
 */
@Preview(name = "Fade Panel — FadeIn only", showBackground = true, backgroundColor = 0xFF0E0E16, widthDp = 360, heightDp = 640)
@Composable private fun FadePanelPreview() {
    FadePanel(
        fadeInEnabled = true, fadeOutEnabled = false, volume = 0.6f,
        onFadeChanged = { _, _ -> }, onVolumeChange = {}, onDismiss = {}, onConfirm = {}
    )
}

/**
 * Both fades on at volume 1, so the title reads 100 and the slider is full.
 */
@Preview(name = "Fade Panel — both on", showBackground = true, backgroundColor = 0xFF0E0E16, widthDp = 360, heightDp = 640)
@Composable private fun FadePanelBothOnPreview() {
    FadePanel(
        fadeInEnabled = true, fadeOutEnabled = true, volume = 1f,
        onFadeChanged = { _, _ -> }, onVolumeChange = {}, onDismiss = {}, onConfirm = {}
    )
}
