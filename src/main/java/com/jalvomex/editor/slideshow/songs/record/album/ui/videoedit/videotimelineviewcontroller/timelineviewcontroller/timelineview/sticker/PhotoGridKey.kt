package com.jalvomex.editor.slideshow.songs.record.album.ui.videoedit.videotimelineviewcontroller.timelineviewcontroller.timelineview.sticker

// Maps an item index to the key of the photo at that index.
class PhotoGridKey(
    private val key: (item: PhotoItem) -> Any,
    private val items: List<PhotoItem>,
) : (Int) -> Any {
    /**
     * index must be within items, or the list lookup throws IndexOutOfBoundsException.
     */
    override fun invoke(index: Int): Any = key(items[index])
}
