/*
 * Turns a list index into an item key by applying key to items[index].
 */
package com.jalvomex.editor.slideshow.songs.record.album.ui.videoedit.videoeditmusic

private class LocalMusicItemKey(
    private val key: (LocalMusicBean) -> Any,
    private val items: List<LocalMusicBean>,
) : ((Int) -> Any) {
    override fun invoke(index: Int): Any = key(items[index])
}
