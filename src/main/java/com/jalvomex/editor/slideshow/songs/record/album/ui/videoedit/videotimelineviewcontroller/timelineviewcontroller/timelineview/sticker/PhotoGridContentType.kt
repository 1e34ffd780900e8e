/*
 * Turns a per-photo content-type function into an index lookup by fetching the photo from items.
 */
package com.jalvomex.editor.slideshow.songs.record.album.ui.videoedit.videotimelineviewcontroller.timelineviewcontroller.timelineview.sticker

class PhotoGridContentType(
    private val contentType: (item: PhotoItem) -> Any?,
    private val items: List<PhotoItem>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = contentType(items[index])
}
