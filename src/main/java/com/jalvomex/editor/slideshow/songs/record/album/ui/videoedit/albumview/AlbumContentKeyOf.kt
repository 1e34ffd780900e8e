/*
 * Turns a per-item key function into a per-index one by passing items[index] to key.
 */
package com.jalvomex.editor.slideshow.songs.record.album.ui.videoedit.albumview

class AlbumContentKeyOf(
    private val key: (VideoItem) -> Any,
    private val items: List<VideoItem>,
) : Function1<Int, Any> {
    override fun invoke(index: Int): Any {
        return key(items[index])
    }
}
