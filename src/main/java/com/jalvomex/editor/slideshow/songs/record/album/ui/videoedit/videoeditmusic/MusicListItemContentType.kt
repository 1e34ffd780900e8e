/*
 * Maps an index to contentType applied to the item at that index. The index must be within items.
 */
package com.jalvomex.editor.slideshow.songs.record.album.ui.videoedit.videoeditmusic

private class MusicListItemContentType(
    private val contentType: (MusicItem) -> Any?,
    private val items: List<MusicItem>
) : (Int) -> Any? {
    override fun invoke(p1: Int): Any? = contentType(items[p1])
}
