/*
 * Turns a per-album content-type function into an index lookup by fetching the album from items.
 */
package com.jalvomex.editor.slideshow.songs.record.album.ui.videoedit.videotimelineviewcontroller.timelineviewcontroller.timelineview.sticker

class AlbumListContentType(
    private val contentType: (item: AlbumItem) -> Any?,
    private val items: List<AlbumItem>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = contentType(items[index])
}
