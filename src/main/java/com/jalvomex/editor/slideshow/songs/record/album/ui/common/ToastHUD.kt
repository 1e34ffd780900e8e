/*
 * Shows a short centred message card that asks its caller to hide it after two seconds; the caller
 * owns isShown and must set it to false in onDismiss.
 */
package com.jalvomex.editor.slideshow.songs.record.album.ui.common

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import kotlinx.coroutines.delay

/** A centred toast card shown while isShown; it asks to be dismissed after two seconds. */
@Composable
fun ToastHUD(isShown: Boolean, text: String, onDismiss: () -> Unit) {
    if (!isShown) return
    // Keyed on Unit, the timer starts when the toast appears and is not restarted by a new text:
    // text changed at 1.5 s still dismisses at 2 s. If isShown turns false first, the delay is
    // cancelled.
    LaunchedEffect(Unit) {
        delay(2000)
        onDismiss()
    }
    Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
        Text(
            text,
            Modifier.clip(RoundedCornerShape(14.dp)).background(HUDColors.Background).padding(horizontal = 24.dp, vertical = 16.dp),
            color = HUDColors.Text,
            fontSize = 14.sp,
        )
    }
}
