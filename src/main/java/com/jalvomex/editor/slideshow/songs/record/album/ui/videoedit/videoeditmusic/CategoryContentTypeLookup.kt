/*
 * Maps a grid index to a content type by applying the supplied function to that category.
 */
package com.jalvomex.editor.slideshow.songs.record.album.ui.videoedit.videoeditmusic

private class CategoryContentTypeLookup(
    private val contentType: (TransitionCategory) -> Any?,
    private val items: List<TransitionCategory>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = contentType(items[index])
}
