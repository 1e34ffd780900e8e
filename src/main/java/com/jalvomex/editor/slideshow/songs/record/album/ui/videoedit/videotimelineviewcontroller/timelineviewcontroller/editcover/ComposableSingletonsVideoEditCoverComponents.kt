package com.jalvomex.editor.slideshow.songs.record.album.ui.videoedit.videotimelineviewcontroller.timelineviewcontroller.editcover

import androidx.compose.foundation.layout.size
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp
import com.jalvomex.editor.slideshow.songs.record.album.R

/**
 * Lambda #1: white 24dp close icon (关闭)
 */
val coverComponentsLambda1: @Composable () -> Unit = {
    Icon(
        painter = painterResource(id = R.drawable.ic_main_interface_close),
        contentDescription = "关闭",
        modifier = Modifier.size(24.dp),
        tint = Color.White
    )
}

/**
 * Lambda #2: white 24dp confirm icon (确认)
 */
val coverComponentsLambda2: @Composable () -> Unit = {
    Icon(
        painter = painterResource(id = R.drawable.ic_main_interface_ok),
        contentDescription = "确认",
        modifier = Modifier.size(24.dp),
        tint = Color.White
    )
}
