/*
 * Draws an 86 dp tall full-width bar with a white close icon at the top left and a white confirm
 * icon at the top right. Tapping the first calls onCancel and tapping the second calls onConfirm;
 * the bar keeps no state of its own.
 */
package com.jalvomex.editor.slideshow.songs.record.album.ui.videoedit.videotimelineviewcontroller.timelineviewcontroller.timelineview.overlay

import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp

import com.jalvomex.editor.slideshow.songs.record.album.R

@Composable
fun OverlayPanelTopBar(
    onCancel: () -> Unit,
    onConfirm: () -> Unit,
    modifier: Modifier = Modifier
) {
    // The Box's TopStart alignment applies only to children without their own align; each icon
    // sets its corner explicitly.
    Box(
        modifier = modifier
            .fillMaxWidth()
            .height(86.dp),
        contentAlignment = Alignment.TopStart
    ) {

        Icon(
            painter = painterResource(id = R.drawable.ic_main_interface_close),
            contentDescription = null,
            modifier = Modifier
                .align(Alignment.TopStart)
                .clickable(
                    interactionSource = remember { MutableInteractionSource() },
                    indication = null,
                    onClick = onCancel
                )
                .padding(start = 12.dp, top = 12.dp)
                .size(23.dp),
            tint = Color.White
        )

        Icon(
            painter = painterResource(id = R.drawable.ic_main_interface_ok),
            contentDescription = null,
            modifier = Modifier
                .align(Alignment.TopEnd)
                .clickable(
                    interactionSource = remember { MutableInteractionSource() },
                    indication = null,
                    onClick = onConfirm
                )
                .padding(top = 12.dp, end = 12.dp)
                .size(23.dp),
            tint = Color.White
        )

    }
}
