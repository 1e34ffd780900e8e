/*
 * A function that ignores its argument and always returns null.
 */
package com.jalvomex.editor.slideshow.songs.record.album.ui.magicfx.crop

object FrameCropNullKey : Function1<Any?, Any?> {

    override fun invoke(
        item: Any?,
    ): Any? {
        return null
    }
}
