package com.jalvomex.editor.slideshow.songs.record.album.ui.videoedit.videotimelineviewcontroller.timelineviewcontroller.timelinemainvc

import androidx.compose.foundation.layout.size
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp

/**
 * Color.Unspecified skips tinting, so the close drawable keeps its own colors instead of taking
 * the content color.
 */
val watermarkPanelLambda1: @Composable () -> Unit = {
    androidx.compose.material3.Icon(
        painter = painterResource(id = com.jalvomex.editor.slideshow.songs.record.album.R.drawable.ic_main_interface_close),
        contentDescription = "取消",
        modifier = Modifier.size(24.dp),
        tint = androidx.compose.ui.graphics.Color.Unspecified,
    )
}

/**
 * Untinted and 24dp like the close icon, so both buttons match.
 */
val watermarkPanelLambda2: @Composable () -> Unit = {
    androidx.compose.material3.Icon(
        painter = painterResource(id = com.jalvomex.editor.slideshow.songs.record.album.R.drawable.ic_main_interface_ok),
        contentDescription = "确认",
        modifier = Modifier.size(24.dp),
        tint = androidx.compose.ui.graphics.Color.Unspecified,
    )
}
