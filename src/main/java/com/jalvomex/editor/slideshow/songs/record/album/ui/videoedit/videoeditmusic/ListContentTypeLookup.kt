/*
 * Turns a grid index into a content type by applying the function to that transition item.
 */
package com.jalvomex.editor.slideshow.songs.record.album.ui.videoedit.videoeditmusic

private class ListContentTypeLookup(
    private val contentType: (TransitionItem) -> Any?,
    private val items: List<TransitionItem>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = contentType(items[index])
}
