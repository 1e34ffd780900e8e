/*
 * Adapts a per-item content-type function to the index-based form that a lazy list asks for.
 */
package com.jalvomex.editor.slideshow.songs.record.album.ui.videoedit.videoeditmusic

internal class ItemContentTypeLookup(
    private val contentType: (LocalMusicBean) -> Any?,
    private val items: List<LocalMusicBean>
) : Function1<Int, Any?> {
 override fun invoke(index: Int): Any? = contentType(items[index])
}
