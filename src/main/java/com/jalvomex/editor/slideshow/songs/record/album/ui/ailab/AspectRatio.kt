/*
 * Lists three selectable aspect ratios, each pairing its display label with the resource names of
 * its normal and pressed-state icons.
 */
package com.jalvomex.editor.slideshow.songs.record.album.ui.ailab

/**
 * Aspect ratio enum
 */
enum class AspectRatio(val label: String, val iconResName: String, val iconSelectedResName: String) {
    ONE_ONE("1:1", "ic_aivideo_ratio_11", "ic_aivideo_ratio_11_press"),
    NINE_SIXTEEN("9:16", "ic_aivideo_ratio_916", "ic_aivideo_ratio_916_press"),
    SIXTEEN_NINE("16:9", "ic_aivideo_ratio_169", "ic_aivideo_ratio_169_press")
}
