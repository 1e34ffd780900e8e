/*
 * Shows a modal chooser for adding a clip: a dimmed full-screen layer with a tray at the bottom
 * offering Gallery and Add Blank Clip, each tap forwarded to the matching caller lambda. A
 * visibility flag starts false and is flipped after the first composition, which drives an
 * animated offset that slides the tray up into place. The backdrop is drawn first and the tray
 * second, so the tray sits above it. Nothing here removes the overlay; the callbacks only notify,
 * so the caller decides when it leaves composition.
 */
package com.jalvomex.editor.slideshow.songs.record.album.ui.videoedit.videotimelineviewcontroller.timelineviewcontroller.timelinemainvc

import androidx.compose.animation.core.animateDpAsState
import androidx.compose.animation.core.tween
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.Image
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.windowInsetsBottomHeight
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.navigationBars
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.jalvomex.editor.slideshow.songs.record.album.R

/**
 * Semi-transparent full-screen backdrop with a bottom-docked tray that slides in.
 * Layout: 84dp tall tray, two equal columns (Gallery / Add Blank Clip),
 * 25×25 icon + 10-gap + 14sp text, followed by the navigation bar inset.
 */
@Composable
fun AddMediaClipOverlay(
    onGallery: () -> Unit,
    onBlankClip: () -> Unit,
    onDismiss: () -> Unit,
) {
    // The flag must start false so the first frame renders at the hidden offset and
    // animateDpAsState sees a target change to animate. Keyed on Unit, the effect runs once each
    // time the overlay enters composition.
    var visible by remember { mutableStateOf(false) }
    LaunchedEffect(Unit) { visible = true }

    // A target of 200dp pushes the tray below its bottom-aligned spot, and 0dp leaves it there.
    // The 250 ms tween carries it between the two.
    val slideOffset by animateDpAsState(
        targetValue = if (visible) 0.dp else 200.dp,
        animationSpec = tween(250),
        label = "addMediaClipSlide",
    )

    Box(
        modifier = Modifier.fillMaxSize(),
        contentAlignment = Alignment.TopStart,
    ) {
        // Dim backdrop; tapping it dismisses the overlay.
        val backdropInteraction = remember { MutableInteractionSource() }
        // Passing indication = null with a remembered source makes the tap-to-dismiss give no
        // ripple or press highlight.
        Box(
            modifier = Modifier
                .fillMaxSize()
                .background(Color.Black.copy(alpha = 0.6f))
                .clickable(interactionSource = backdropInteraction, indication = null, onClick = onDismiss),
        )

        // The offset is applied after alignment and width, so it only shifts where the measured
        // column is placed. Layout size is unchanged while it slides.
        Column(
            modifier = Modifier
                .align(Alignment.BottomCenter)
                .fillMaxWidth()
                .offset(y = slideOffset),
        ) {
            // Tray with the two options.
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .height(84.dp)
                    .background(Color(0xFF1D1D1D)),
            ) {
                // Both items take weight 1f inside the Row, so they split the width equally; a
                // 360dp row gives each 180dp.
                AddMediaClipItem(
                    modifier = Modifier.weight(1f),
                    iconRes = R.drawable.addclip_btn_gallery,
                    label = stringResource(R.string.gallery),
                    onClick = onGallery,
                )
                AddMediaClipItem(
                    modifier = Modifier.weight(1f),
                    iconRes = R.drawable.addclip_btn_addblankclip,
                    label = stringResource(R.string.add_blank_clip),
                    onClick = onBlankClip,
                )
            }
            // Fills the navigation bar inset with the tray colour.
            Spacer(
                modifier = Modifier
                    .fillMaxWidth()
                    .background(Color(0xFF1D1D1D))
                    .windowInsetsBottomHeight(WindowInsets.navigationBars),
            )
        }
    }
}

/**
 * Draws one tray option as an icon above its label, with the label also used as the image's
 * content description.
 */
@Composable
private fun AddMediaClipItem(
    modifier: Modifier,
    iconRes: Int,
    label: String,
    onClick: () -> Unit,
) {
    // Each item keeps its own interaction source, and with no indication a press shows no visual
    // feedback.
    val interaction = remember { MutableInteractionSource() }
    // fillMaxSize inside the 84dp row makes the whole half-cell tappable, not just the icon and
    // text.
    Column(
        modifier = modifier
            .fillMaxSize()
            .background(Color(0xFF1D1D1D))
            .clickable(interactionSource = interaction, indication = null, onClick = onClick),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        // This spacer and the one at the end share the leftover height equally, which centres the
        // block vertically. If the text measured 19dp, the leftover 84 − 25 − 10 − 19 = 30dp puts
        // 15dp above and 15dp below.
        Spacer(modifier = Modifier.weight(1f))
        Image(
            painter = painterResource(iconRes),
            contentDescription = label,
            modifier = Modifier.size(25.dp),
            contentScale = ContentScale.Fit,
        )
        Spacer(modifier = Modifier.height(10.dp))
        Text(
            text = label,
            color = Color.White,
            fontSize = 14.sp,
        )
        Spacer(modifier = Modifier.weight(1f))
    }
}
