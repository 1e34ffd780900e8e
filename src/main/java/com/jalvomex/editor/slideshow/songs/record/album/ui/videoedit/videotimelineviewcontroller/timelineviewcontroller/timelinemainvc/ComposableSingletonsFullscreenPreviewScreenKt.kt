/*
 * Draws the white close drawable as an untinted Material3 Icon. It is kept in a singleton object
 * so one lambda instance is shared. Its body is identical to lambda-1 in the fullscreen player
 * overlay object.
 */
package com.jalvomex.editor.slideshow.songs.record.album.ui.videoedit.videotimelineviewcontroller.timelineviewcontroller.timelinemainvc

import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import com.jalvomex.editor.slideshow.songs.record.album.R

internal object ComposableSingletonsFullscreenPreviewScreenKt {

    internal var `lambda-1`: @Composable () -> Unit = @Composable {

        // The description is a hard-coded literal, so it stays the same in every locale.
        Icon(
            painter = painterResource(
                id = R.drawable.btn_nav_close_white,
            ),
            contentDescription = "关闭全屏",
            tint = Color.Unspecified
        )
    }
}
