/*
 * Turns an item-to-key function into an index-to-key lookup over the given list.
 */
package com.jalvomex.editor.slideshow.songs.record.album.ui.videoedit.albumview

/** Index -> item key lookup. */
internal class ItemKeyLookup(
    private val key: (Any?) -> Any,
    private val items: List<Any?>,
) : (Int) -> Any {
    override fun invoke(index: Int): Any = key(items[index])
}
