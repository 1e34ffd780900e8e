/*
 * Holds a blur value together with the drawable resource of its icon, as immutable data.
 */
package com.jalvomex.editor.slideshow.songs.record.album.ui.videoedit.videotimelineviewcontroller.timelineviewcontroller.timelinemainvc

import androidx.annotation.DrawableRes

internal data class CanvasBlurItem(
    val blurValue: Int,
    @DrawableRes val iconRes: Int
)
