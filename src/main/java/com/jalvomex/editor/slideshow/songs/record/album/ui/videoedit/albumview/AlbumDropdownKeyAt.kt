/*
 * Turns an item key function into an index-based key lookup over the album list.
 */
package com.jalvomex.editor.slideshow.songs.record.album.ui.videoedit.albumview

private class AlbumDropdownKeyAt(
    private val key: (Any) -> Any,
    private val items: List<AlbumItem>,
) : (Int) -> Any {
    override fun invoke(index: Int): Any = key(items[index])
}
