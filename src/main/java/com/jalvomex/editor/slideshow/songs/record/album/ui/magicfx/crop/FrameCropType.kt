/*
 * Lists the aspect-ratio choices for frame cropping. Each choice pairs a normal and a pressed icon
 * drawable with a ratio value.
 */
package com.jalvomex.editor.slideshow.songs.record.album.ui.magicfx.crop

import com.jalvomex.editor.slideshow.songs.record.album.R

enum class FrameCropType(
    val iconRes: Int,
    val iconResPressed: Int,
    val ratioValue: Float
) {
    /**
     * ORIGINAL carries 0 rather than a quotient of two sides, unlike every other entry.
     */
    ORIGINAL(
        iconRes = R.drawable.ic_aivideo_ratio_or,
        iconResPressed = R.drawable.ic_aivideo_ratio_or_press,
        ratioValue = 0f
    ),
    ONE_ONE(
        iconRes = R.drawable.ic_aivideo_ratio_11,
        iconResPressed = R.drawable.ic_aivideo_ratio_11_press,
        ratioValue = 1f / 1f
    ),
    /**
     * 9f / 16f evaluates to 0.5625; SIXTEEN_NINE below is its inverse, about 1.778.
     */
    NINE_SIXTEEN(
        iconRes = R.drawable.ic_aivideo_ratio_916,
        iconResPressed = R.drawable.ic_aivideo_ratio_916_press,
        ratioValue = 9f / 16f
    ),
    SIXTEEN_NINE(
        iconRes = R.drawable.ic_aivideo_ratio_169,
        iconResPressed = R.drawable.ic_aivideo_ratio_169_press,
        ratioValue = 16f / 9f
    )
}
