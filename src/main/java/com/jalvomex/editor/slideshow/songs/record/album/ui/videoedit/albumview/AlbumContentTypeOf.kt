/*
 * Maps a position to a content type by applying contentType to items[index]; the result may be
 * null.
 */
package com.jalvomex.editor.slideshow.songs.record.album.ui.videoedit.albumview

class AlbumContentTypeOf(
    private val contentType: (VideoItem) -> Any?,
    private val items: List<VideoItem>,
) : Function1<Int, Any?> {
    override fun invoke(index: Int): Any? {
        return contentType(items[index])
    }
}
