/*
 * Turns a per-album key function into a per-index one by calling key on items[index].
 */
package com.jalvomex.editor.slideshow.songs.record.album.ui.videoedit.albumview

class AlbumDropdownKeyOf(
    private val key: (AlbumItem) -> Any,
    private val items: List<AlbumItem>,
) : Function1<Int, Any> {
    override fun invoke(index: Int): Any {
        return key.invoke(items[index])
    }
}
