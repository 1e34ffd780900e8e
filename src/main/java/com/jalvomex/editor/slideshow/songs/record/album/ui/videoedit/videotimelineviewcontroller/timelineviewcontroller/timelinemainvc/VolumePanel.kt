package com.jalvomex.editor.slideshow.songs.record.album.ui.videoedit.videotimelineviewcontroller.timelineviewcontroller.timelinemainvc

import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Check
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

/**
 * Emits no UI, so a slot given it renders nothing.
 */
val volumePanelLambda1: @Composable () -> Unit = {
}

/**
 * Forced white instead of the theme content color; screen readers announce the description.
 */
val volumePanelLambda2: @Composable () -> Unit = {
    androidx.compose.material3.Icon(
        imageVector = Icons.Default.Check,
        contentDescription = "确认",
        modifier = Modifier.size(24.dp),
        tint = Color.White,
    )
}
