/*
 * Gives each overlay blend option an integer code, an icon and a label. The companion maps a code
 * back to its option and falls back to ORIGINAL.
 */
package com.jalvomex.editor.slideshow.songs.record.album.ui.videoedit.videotimelineviewcontroller.timelineviewcontroller.timelineview.overlay

import androidx.annotation.DrawableRes
import androidx.annotation.StringRes
import com.jalvomex.editor.slideshow.songs.record.album.R

enum class OverlayBlendMode(
    val blendTypeValue: Int,
    @param:DrawableRes val imageRes: Int,
    @param:StringRes val labelRes: Int
){
    ORIGINAL(0, R.drawable.ic_overlay_blend_oringinal, R.string.original),
    /**
     * Declaration order differs from code order: OVERLAY is the second entry (ordinal 1) but has
     * code 3. Compare or keep blendTypeValue, not ordinal.
     */
    OVERLAY(3, R.drawable.ic_overlay_blend_overlay, R.string.overlay),
    MULTIPLY(1, R.drawable.ic_overlay_blend_multiply, R.string.multiply),
    SCREEN(5, R.drawable.ic_overlay_blend_screen, R.string.screen),
    SOFT_LIGHT(2, R.drawable.ic_overlay_blend_soft, R.string.soft),
    HARD_LIGHT(4, R.drawable.ic_overlay_blend_hard, R.string.hard),
    DARKEN(6, R.drawable.ic_overlay_blend_darken, R.string.darken),
    COLOR_BURN(9, R.drawable.ic_overlay_blend_colorburn, R.string.color_burn),
    LIGHTEN(7, R.drawable.ic_overlay_blend_lighten, R.string.lighten),
    COLOR_DODGE(8, R.drawable.ic_overlay_blend_colordodge, R.string.color_dodge),
    LINEAR_BURN(10, R.drawable.ic_overlay_blend_linerburn, R.string.linear_burn);
    companion object {
        fun fromValue(value: Int): OverlayBlendMode {
            // Searches all eleven entries in order; the codes 0 to 10 are each used once. An
            // unknown code such as 11 or -1 returns ORIGINAL rather than null or throwing.
            return entries.find { it.blendTypeValue == value } ?: ORIGINAL
        }
    }
}
