/*
 * Maps a list index to the content type of items[index]; indexes outside items throw.
 */
package com.jalvomex.editor.slideshow.songs.record.album.ui.videoedit.videoeditmusic

private class LocalMusicItemContentType(
    private val contentType: (LocalMusicBean) -> Any?,
    private val items: List<LocalMusicBean>,
) : ((Int) -> Any?) {
    override fun invoke(index: Int): Any? = contentType(items[index])
}
