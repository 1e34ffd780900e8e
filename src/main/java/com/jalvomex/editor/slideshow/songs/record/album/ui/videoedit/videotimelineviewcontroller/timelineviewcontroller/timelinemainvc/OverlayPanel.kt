/*
 * Draws a fixed-height dark toolbar with two tap targets: a back button pinned to the start edge
 * and an add-overlay tool centred in the remaining width. Both actions arrive as callbacks, so the
 * composable keeps no state of its own beyond the remembered interaction sources, and the caller
 * decides what each tap does.
 */
package com.jalvomex.editor.slideshow.songs.record.album.ui.videoedit.videotimelineviewcontroller.timelineviewcontroller.timelinemainvc

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.PlatformTextStyle
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.jalvomex.editor.slideshow.songs.record.album.R
import com.jalvomex.editor.slideshow.songs.record.album.ui.theme.FilmixTheme

/**
 * ARGB literals with a full alpha byte, so both colors are opaque.
 */
private val OverlayBarBgColor = Color(0xFF202020)
private val OverlayToolTextColor = Color(0xFFA9A7AE)
/**
 * The bar height is fixed and does not grow with its content, so the 58 dp tool column and the
 * offset back button must stay within 92 dp.
 */
private val OverlayToolbarHeight = 92.dp
private val OverlayIconSize = 58.dp
private val OverlayIconImgSize = 28.dp

@Composable
fun OverlayPanel(
    onAddOverlay: () -> Unit,
    onBack: () -> Unit,
    modifier: Modifier = Modifier
) {
    // Both children align to CenterStart inside this Box, so the tool box is laid over the back
    // button rather than placed after it.
    Box(
        modifier = modifier
            .fillMaxWidth()
            .height(OverlayToolbarHeight)
            .background(OverlayBarBgColor)
    ) {
        // Back button
        Box(
            modifier = Modifier
                .align(Alignment.CenterStart)
                .offset(x = 20.dp, y = 6.dp)
                .size(38.dp, 58.dp)
                .clickable(
                    interactionSource = remember { MutableInteractionSource() },
                    indication = null,
                    onClick = onBack
                ),
            contentAlignment = Alignment.Center
        ) {
            // Color.Unspecified leaves the drawable's own colors untinted, and the icon matches
            // its 38 by 58 dp touch box exactly.
            Icon(
                painter = painterResource(R.drawable.btn_materialedit_back),
                contentDescription = stringResource(R.string.back),
                tint = Color.Unspecified,
                modifier = Modifier.size(38.dp, 58.dp)
            )
        }
        // "Add Overlay" tool icon
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .padding(start = 58.dp)
                .align(Alignment.CenterStart),
            contentAlignment = Alignment.Center
        ) {
            // The tap target is only this 58 dp square. Because indication is null on both
            // clickables, taps show no ripple or other visual feedback.
            Column(
                modifier = Modifier
                    .size(OverlayIconSize)
                    .clickable(
                        interactionSource = remember { MutableInteractionSource() },
                        indication = null,
                        onClick = onAddOverlay
                    ),
                horizontalAlignment = Alignment.CenterHorizontally,
                verticalArrangement = Arrangement.Center
            ) {
                // With a 28 dp icon, a 4 dp spacer and a 10 sp label, the content is centred
                // vertically inside the 58 dp column.
                Icon(
                    painter = painterResource(R.drawable.ic_edit_l1_overlay),
                    contentDescription = stringResource(R.string.add_overlay),
                    tint = OverlayToolTextColor,
                    modifier = Modifier.size(OverlayIconImgSize)
                )
                Spacer(Modifier.height(4.dp))
                // Setting includeFontPadding to false removes Android's extra font padding, which
                // keeps the label tight under the icon.
                Text(
                    text = stringResource(R.string.add_overlay),
                    color = OverlayToolTextColor,
                    fontSize = 10.sp,
                    style = TextStyle(platformStyle = PlatformTextStyle(includeFontPadding = false))
                )
            }
        }
    }
}

/**
 * The preview passes empty lambdas, so taps do nothing. FilmixTheme wraps the panel so theme
 * values resolve as they do in the app.
 */
@Preview
@Composable
private fun PreviewOverlayPanelEmpty() {
    FilmixTheme {
        OverlayPanel(onAddOverlay = {}, onBack = {})
    }
}
