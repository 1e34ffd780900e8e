/*
 * Maps an index to the key computed for the item at that index.
 */
package com.jalvomex.editor.slideshow.songs.record.album.ui.videoedit.videoeditmusic

private class MusicListItemKey(
    private val key: (MusicItem) -> Any,
    private val items: List<MusicItem>
) : (Int) -> Any {
    override fun invoke(p1: Int): Any = key(items[p1])
}
