/*
 * Holds one composable body in a singleton object, and it draws the white close drawable as a
 * Material3 Icon. Color.Unspecified turns tinting off, so the drawable keeps its own colours
 * instead of taking the surrounding content colour.
 */
package com.jalvomex.editor.slideshow.songs.record.album.ui.videoedit.videotimelineviewcontroller.timelineviewcontroller.timelinemainvc

import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import com.jalvomex.editor.slideshow.songs.record.album.R

internal object ComposableSingletonsFullscreenPlayerOverlayKt {

    internal var `lambda-1`: @Composable () -> Unit = @Composable {

        // The content description is a fixed literal rather than a string resource, so it does not
        // change with the device locale.
        Icon(
            painter = painterResource(
                id = R.drawable.btn_nav_close_white,
            ),
            contentDescription = "关闭全屏",
            tint = Color.Unspecified
        )
    }
}
