/*
 * Adapts an item-based key function to an index-based one; an out-of-range index throws.
 */
package com.jalvomex.editor.slideshow.songs.record.album.ui.magicfx.crop

class FrameCropItemKey(
    private val key: (item: Any?) -> Any,
    private val items: Array<out Any?>,
) : Function1<Int, Any> {

    override fun invoke(
        index: Int,
    ): Any {
        return key(items[index])
    }
}
