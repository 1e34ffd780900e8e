/*
 * Draws the editor's top bar as one row: a back icon button, a title that fills the leftover
 * width, and a rounded export button. The caller owns all state. The bar only reads isExportActive
 * and isBusy, and it reports taps through onBack and onExport. While busy, the whole row is drawn
 * fully transparent and both controls stop taking taps, but the row still keeps its height. The
 * title is centred in the space between the two buttons, not across the whole screen. A preview
 * shows the bar inside the app theme.
 */
package com.jalvomex.editor.slideshow.songs.record.album.ui.videoedit.videotimelineviewcontroller.timelineviewcontroller.timelinemainvc

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.jalvomex.editor.slideshow.songs.record.album.R
import com.jalvomex.editor.slideshow.songs.record.album.ui.theme.FilmixTheme

/**
 * Top navigation bar: back arrow · "Video Edit" title · "Export" button.
 */
@Composable
fun VideoEditNavBar(
    isExportActive: Boolean,
    isBusy: Boolean = false,
    onBack: () -> Unit,
    onExport: () -> Unit,
) {
    // alpha(0f) hides the content but keeps its layout space, so the screen below does not shift
    // when isBusy changes. Background comes before padding, so the colour fills the whole bar.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .height(NavBarHeight)
            .background(EditBarColor)
            .alpha(if (isBusy) 0f else 1f)
            .padding(horizontal = 8.dp),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // Back arrow
        IconButton(onClick = onBack, modifier = Modifier.size(36.dp), enabled = !isBusy) {
            // The 18dp glyph sits centred in the 36dp button and is always tinted white, whatever
            // the theme.
            Icon(
                painter = painterResource(id = R.drawable.btn_nav_back),
                contentDescription = "Back",
                tint = Color.White,
                modifier = Modifier.size(18.dp),
            )
        }

        // Title centred
        Text(
            text = stringResource(R.string.video_edit),
            modifier = Modifier.weight(1f),
            color = Color.White,
            fontSize = 16.sp,
            fontWeight = FontWeight.Medium,
            textAlign = TextAlign.Center,
        )

        // Export button
        Box(
            modifier = Modifier
                .clip(RoundedCornerShape(14.dp))
                .background(if (isExportActive) Color(0xFF666666) else ExportBtnColor)
                .clickable(enabled = !isExportActive && !isBusy) { onExport() }
                .padding(horizontal = 16.dp, vertical = 6.dp),
            contentAlignment = Alignment.Center,
        ) {
            // The box around this label turns grey and ignores taps once isExportActive is true.
            // It also ignores taps while busy. Otherwise it uses ExportBtnColor and calls
            // onExport.
            Text(stringResource(R.string.export), color = Color.White, fontSize = 13.sp, fontWeight = FontWeight.Medium)
        }
    }
}

/**
 * Shows the idle state: export can be tapped, the bar is not busy, and both callbacks do nothing.
 */
@Preview
@Composable
private fun PreviewVideoEditNavBar() {
    FilmixTheme { VideoEditNavBar(isExportActive = false, isBusy = false, onBack = {}, onExport = {}) }
}
