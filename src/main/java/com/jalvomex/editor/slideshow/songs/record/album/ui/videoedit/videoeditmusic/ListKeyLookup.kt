/*
 * Turns a grid index into a key by applying the key function to that transition item.
 */
package com.jalvomex.editor.slideshow.songs.record.album.ui.videoedit.videoeditmusic

private class ListKeyLookup(
    private val key: (TransitionItem) -> Any,
    private val items: List<TransitionItem>,
) : (Int) -> Any {
    override fun invoke(index: Int): Any = key(items[index])
}
