/*
 * Provides one shared composable lambda that draws a 20dp white icon from btn_nav_back.
 */
package com.jalvomex.editor.slideshow.songs.record.album.ui.videoedit.videotimelineviewcontroller.timelineviewcontroller.timelinemainvc

import androidx.compose.foundation.layout.size
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp
import com.jalvomex.editor.slideshow.songs.record.album.R

internal object `ComposableSingletons$VideoEditClipToolbarKt` {
    /**
     * The icon has a content description, so accessibility services can announce it. The white
     * tint recolors the drawable whatever its source colors are.
     */
    val lambda_1: @Composable () -> Unit = {
                    Icon(
                        painter = painterResource(id = R.drawable.btn_nav_back),
                        contentDescription = "返回工具栏",
                        modifier = Modifier.size(20.dp),
                        tint = Color.White,
                    )
                }
}
