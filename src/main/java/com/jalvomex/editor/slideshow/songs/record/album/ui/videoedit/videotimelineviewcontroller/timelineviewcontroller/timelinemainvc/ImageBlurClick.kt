/*
 * Binds a blur option to an image-blur callback as a no-argument click handler.
 */
package com.jalvomex.editor.slideshow.songs.record.album.ui.videoedit.videotimelineviewcontroller.timelineviewcontroller.timelinemainvc

/** 图片背景模糊项的点击回调，传入该项的模糊值。 */
internal class ImageBlurClick(
    private val onBgImageBlur: (Int) -> Unit,
    private val item: CanvasBlurItem
) : () -> Unit {
    override fun invoke() {
        // Reads blurValue when clicked.
        onBgImageBlur(item.blurValue)
    }
}
