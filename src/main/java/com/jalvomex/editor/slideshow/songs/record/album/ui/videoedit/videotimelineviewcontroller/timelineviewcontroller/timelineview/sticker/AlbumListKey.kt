package com.jalvomex.editor.slideshow.songs.record.album.ui.videoedit.videotimelineviewcontroller.timelineviewcontroller.timelineview.sticker

// Maps an item index to the key of the album at that index.
class AlbumListKey(
    private val key: (item: AlbumItem) -> Any,
    private val items: List<AlbumItem>,
) : (Int) -> Any {
    /**
     * index must be within items, or the list lookup throws IndexOutOfBoundsException.
     */
    override fun invoke(index: Int): Any = key(items[index])
}
