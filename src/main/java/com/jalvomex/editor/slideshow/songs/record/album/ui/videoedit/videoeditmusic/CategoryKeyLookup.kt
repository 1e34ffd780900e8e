/*
 * Turns a grid index into a key by applying the key function to that category.
 */
package com.jalvomex.editor.slideshow.songs.record.album.ui.videoedit.videoeditmusic

private class CategoryKeyLookup(
    private val key: (TransitionCategory) -> Any,
    private val items: List<TransitionCategory>,
) : (Int) -> Any {
    override fun invoke(index: Int): Any = key(items[index])
}
