/*
 * Maps an index to the content type that contentType gives for the item there.
 */
package com.jalvomex.editor.slideshow.songs.record.album.ui.videoedit.videoeditmusic

internal class ListItemsContentTypeIndexer(
    private val contentType: (Any?) -> Any?,
    private val items: List<Any?>,
) : (Int) -> Any? {
    override fun invoke(index: Int) = contentType.invoke(items[index])
}
