/*
 * Keeps two composable bodies as fields of one singleton object, so every reader gets the same
 * lambda instance instead of a fresh one per call. Each one draws a single drawable through
 * painterResource as an Image. The content description is null, which tells accessibility services
 * to treat the image as decorative.
 */
package com.jalvomex.editor.slideshow.songs.record.album.ui.videoedit.videotimelineviewcontroller.timelineviewcontroller.timelinemainvc

import androidx.compose.foundation.Image
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.painterResource
import com.jalvomex.editor.slideshow.songs.record.album.R

internal object ComposableSingletonsFadePanelKt {

    /**
     * Draws the close drawable. Because this is a var, reassigning it changes what every later
     * reader of the field draws.
     */
    internal var `lambda-1`: @Composable () -> Unit = @Composable {

        Image(
            painter = painterResource(
                id = R.drawable.ic_main_interface_close,
            ),
            contentDescription = null
        )
    }

    /**
     * Same shape as lambda-1, but it draws the ok drawable.
     */
    internal var `lambda-2`: @Composable () -> Unit = @Composable {

        Image(
            painter = painterResource(
                id = R.drawable.ic_main_interface_ok,
            ),
            contentDescription = null
        )
    }
}
