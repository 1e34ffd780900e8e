/*
 * Turns a per-item key function into an index lookup over the given list, so the index must be in
 * range.
 */
package com.jalvomex.editor.slideshow.songs.record.album.ui.videoedit.videoeditmusic

internal class ItemKeyLookup(
    private val key: (LocalMusicBean) -> Any,
    private val items: List<LocalMusicBean>
) : Function1<Int, Any> {
 override fun invoke(index: Int): Any = key(items[index])
}
