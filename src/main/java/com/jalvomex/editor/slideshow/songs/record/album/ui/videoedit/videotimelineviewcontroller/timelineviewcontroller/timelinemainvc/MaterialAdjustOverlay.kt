/*
 * Draws a dark rounded bar holding three icons in a row: a current-time button, a thin divider and
 * a clip-boundary button. The caller controls it only through parameters. isActive dims and
 * disables the first button, and isClipStart picks the boundary icon. Each tap goes straight to
 * its callback, and no state is kept here.
 */
package com.jalvomex.editor.slideshow.songs.record.album.ui.videoedit.videotimelineviewcontroller.timelineviewcontroller.timelinemainvc

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp

import com.jalvomex.editor.slideshow.songs.record.album.R

/**
 * Fully opaque ARGB colour used only as the bar's background fill.
 */
private val MaterialAdjustBgColor = Color(0xFF282727)

/**
 * Overlay shown during material adjust mode.
 * Contains: current-time pill | divider line | clip-start / clip-end pill.
 */
@Composable
fun MaterialAdjustOverlay(
    isClipStart: Boolean,
    isActive: Boolean,
    onCurrentTimeClick: () -> Unit,
    onClipBoundaryClick: () -> Unit,
    modifier: Modifier = Modifier
) {
    // Clip comes before background so the fill takes the 10.dp rounded corners. Padding comes
    // after background so the spacing stays inside the coloured area.
    Row(
        modifier = modifier
            .clip(RoundedCornerShape(10.dp))
            .background(MaterialAdjustBgColor)
            .padding(horizontal = 8.dp, vertical = 4.dp),
        horizontalArrangement = Arrangement.spacedBy(9.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        // When isActive is false, the icon drops to 30% opacity and no clickable modifier is
        // attached, so taps neither call onCurrentTimeClick nor show a ripple.
        Image(
            painter = painterResource(id = R.drawable.ic_clipadjust_currenttime),
            contentDescription = null,
            modifier = Modifier
                .size(30.dp, 25.dp)
                .alpha(if (isActive) 1f else 0.3f)
                .then(
                    if (isActive) Modifier.clickable { onCurrentTimeClick() } else Modifier
                )
        )
        Image(
            painter = painterResource(id = R.drawable.ic_clipadjust_line),
            contentDescription = null,
            modifier = Modifier.size(2.dp, 15.dp)
        )
        // Unlike the current-time icon, this one stays clickable and fully opaque whatever
        // isActive is. When isClipStart is false, the clip-end icon is shown.
        Image(
            painter = painterResource(
                id = if (isClipStart) R.drawable.ic_clipadjust_clipstart else R.drawable.ic_clipadjust_clipend
            ),
            contentDescription = null,
            modifier = Modifier
                .size(30.dp, 25.dp)
                .clickable { onClipBoundaryClick() }
        )
    }
}
