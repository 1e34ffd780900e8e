/*
 * Binds a blur option to a callback as a no-argument click handler.
 */
package com.jalvomex.editor.slideshow.songs.record.album.ui.videoedit.videotimelineviewcontroller.timelineviewcontroller.timelinemainvc

/** 背景模糊项的点击回调，传入该项的模糊值。 */
internal class BgBlurClick(
    private val onBgBlur: (Int) -> Unit,
    private val item: CanvasBlurItem
) : () -> Unit {
    override fun invoke() {
        // Reads blurValue at click time, not at construction.
        onBgBlur(item.blurValue)
    }
}
