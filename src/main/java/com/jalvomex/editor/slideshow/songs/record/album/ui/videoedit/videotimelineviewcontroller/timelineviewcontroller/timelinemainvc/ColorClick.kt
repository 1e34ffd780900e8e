/*
 * Binds one colour value to a callback as a no-argument click handler.
 */
package com.jalvomex.editor.slideshow.songs.record.album.ui.videoedit.videotimelineviewcontroller.timelineviewcontroller.timelinemainvc

/** 背景颜色项的点击回调，传入该项的颜色值。 */
internal class ColorClick(
    private val onBgColor: (Long) -> Unit,
    private val colorLong: Long
) : () -> Unit {
    override fun invoke() {
        // Passes the colour captured at construction.
        onBgColor(colorLong)
    }
}
