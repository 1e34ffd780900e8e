/*
 * Maps an index to the non-null key computed from the item there.
 */
package com.jalvomex.editor.slideshow.songs.record.album.ui.videoedit.videoeditmusic

internal class ListItemsKeyIndexer(
    private val key: (Any?) -> Any,
    private val items: List<Any?>,
) : (Int) -> Any {
    override fun invoke(index: Int) = key.invoke(items[index])
}
