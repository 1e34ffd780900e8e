/*
 * A click handler object that passes its fixed crop type to the selection callback.
 */
package com.jalvomex.editor.slideshow.songs.record.album.ui.magicfx.crop

class FrameCropRatioClick(
    private val onTypeSelected: (FrameCropType) -> Unit,
    private val type: FrameCropType,
) : Function0<Unit> {

    override fun invoke() {
        onTypeSelected(type)
    }
}
