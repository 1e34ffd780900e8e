/*
 * Adapts an item-based content-type function into an index-based one over a fixed list.
 */
package com.jalvomex.editor.slideshow.songs.record.album.ui.videoedit.albumview

/** Index -> content-type lookup. */
internal class ItemContentTypeLookup(
    private val contentType: (Any?) -> Any?,
    private val items: List<Any?>,
) : (Int) -> Any? {
    /**
     * Index must lie within items.
     */
    override fun invoke(index: Int): Any? = contentType(items[index])
}
