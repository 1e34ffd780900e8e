/*
 * Adapts an item-based content-type function to an index-based one by looking up items[index]
 * first.
 */
package com.jalvomex.editor.slideshow.songs.record.album.ui.magicfx.crop

class FrameCropItemContentType(
    private val contentType: (item: Any?) -> Any?,
    private val items: Array<out Any?>,
) : Function1<Int, Any?> {

    override fun invoke(
        index: Int,
    ): Any? {
        return contentType(items[index])
    }
}
