/*
 * Shows one in-app banner at a time for AI job results from AiVideoNotificationManager.events,
 * with the text chosen by job type. The host collects events for as long as it is composed and
 * replaces any visible banner with the newest one. The banner hides after five seconds or when
 * tapped.
 */
package com.jalvomex.editor.slideshow.songs.record.album.ui.magicfx.component

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.jalvomex.editor.slideshow.songs.record.album.R
import kotlinx.coroutines.delay

/**
 * In-app banner for a finished AI video or music job (AiVideoNotificationManager.events). A tap
 * hands the event to [onNotificationClick]; the banner hides after a few seconds. Either way the
 * replayed event is cleared, so it is shown once.
 */
@Composable
fun AiVideoNotificationHost(
    onNotificationClick: (AiVideoNotification) -> Unit,
    modifier: Modifier = Modifier,
) {
    var current by remember { mutableStateOf<AiVideoNotification?>(null) }
    LaunchedEffect(Unit) {
        AiVideoNotificationManager.events.collect {
            // Cleared before showing, so if the host leaves and re-enters composition the same
            // event is not shown again.
            AiVideoNotificationManager.clearLastEvent()
            current = it
        }
    }
    // Keyed on current, so each new notification restarts the timer: if a second one arrives 3 s
    // after the first, it still stays the full 5 s. A tap sets current to null, which cancels the
    // pending delay.
    LaunchedEffect(current) {
        if (current != null) {
            delay(5000)
            current = null
        }
    }
    // With nothing to show, the host draws nothing at all.
    val notification = current ?: return
    val text = when (notification.type) {
        AiNotificationType.VIDEO -> stringResource(R.string.hp779)
        AiNotificationType.MUSIC -> stringResource(R.string.fp646)
    }
    Text(
        text,
        color = Color.White,
        modifier = modifier.statusBarsPadding().padding(12.dp).fillMaxWidth()
            .clip(RoundedCornerShape(14.dp)).background(Color(0xFF2F3039))
            .clickable {
                // Hidden before the callback, so the banner is gone even if the click handler
                // navigates away.
                current = null
                onNotificationClick(notification)
            }
            .padding(14.dp),
    )
}
