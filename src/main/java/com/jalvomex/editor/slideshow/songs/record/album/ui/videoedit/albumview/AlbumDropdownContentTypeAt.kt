/*
 * Adapts a per-album content-type function into an index lookup over a fixed album list.
 */
package com.jalvomex.editor.slideshow.songs.record.album.ui.videoedit.albumview

private class AlbumDropdownContentTypeAt(
    private val contentType: (AlbumItem) -> Any?,
    private val items: List<AlbumItem>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = contentType(items[index])
}
