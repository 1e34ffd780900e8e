/*
 * Gives each selected-video index a key computed from both its position and its item.
 */
package com.jalvomex.editor.slideshow.songs.record.album.ui.videoedit.albumview

private class AlbumViewBottomBarKeyAt(
    private val key: (Int, SelectedVideoItem) -> Any,
    private val items: List<SelectedVideoItem>,
) : (Int) -> Any {
    override fun invoke(index: Int): Any = key(index, items[index])
}
