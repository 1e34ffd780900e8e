/*
 * Gives each overlay mask shape an integer code, an icon and a label. fromValue turns a code back
 * into its shape.
 */
package com.jalvomex.editor.slideshow.songs.record.album.ui.videoedit.videotimelineviewcontroller.timelineviewcontroller.timelineview.overlay

import androidx.annotation.DrawableRes
import androidx.annotation.StringRes
import com.jalvomex.editor.slideshow.songs.record.album.R

enum class OverlayMaskMode(
    val maskTypeValue: Int,
    @param:DrawableRes val imageRes: Int,
    @param:StringRes val labelRes: Int
){
    ORIGINAL(0, R.drawable.ic_mask_original, R.string.original),
    CIRCLE(1, R.drawable.ic_overlay_mask_circle, R.string.circle),
    /**
     * MIRROR is the third entry (ordinal 2) but has code 4, so ordinal and maskTypeValue must not
     * be swapped.
     */
    MIRROR(4, R.drawable.ic_overlay_mask_mirror, R.string.mirror),
    LINEAR(3, R.drawable.ic_overlay_mask_liner, R.string.linear),
    RECTANGLE(2, R.drawable.ic_overlay_mask_rectangle, R.string.rectangle);
    companion object {
        fun fromValue(value: Int): OverlayMaskMode {
            // An unmatched code, such as 5, returns ORIGINAL instead of failing.
            return entries.find { it.maskTypeValue == value } ?: ORIGINAL
        }
    }
}
