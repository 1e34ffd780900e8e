/*
 * Holds one composable body that draws the ok drawable as a Material3 Icon. Color.Unspecified
 * turns tinting off, so the drawable keeps its own colours. The null content description marks the
 * icon as decorative for accessibility services.
 */
package com.jalvomex.editor.slideshow.songs.record.album.ui.videoedit.videotimelineviewcontroller.timelineviewcontroller.timelinemainvc

import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import com.jalvomex.editor.slideshow.songs.record.album.R

internal object ComposableSingletonsImageAnimationPanelKt {

    internal var `lambda-1`: @Composable () -> Unit = @Composable {

        Icon(
            painter = painterResource(
                id = R.drawable.ic_main_interface_ok,
            ),
            contentDescription = null,
            tint = Color.Unspecified
        )
    }
}
