package com.jalvomex.editor.slideshow.songs.record.album.ui.videoedit.videotimelineviewcontroller.timelineviewcontroller.timelineview.overlay

/** Maps a list index to the key of the item at that index. */
class DrawingColorItemsKey(
    private val key: (Any?) -> Any,
    private val items: List<Any?>,
) : (Int) -> Any {
    /**
     * Index must lie within items, and key must return a non-null value.
     */
    override fun invoke(index: Int): Any = key(items[index])
}
