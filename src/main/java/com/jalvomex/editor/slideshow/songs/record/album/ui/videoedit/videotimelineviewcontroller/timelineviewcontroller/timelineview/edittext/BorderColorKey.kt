/*
 * Turns a key function of index and item into a per-index key by looking up items[index].
 */
package com.jalvomex.editor.slideshow.songs.record.album.ui.videoedit.videotimelineviewcontroller.timelineviewcontroller.timelineview.edittext

class BorderColorKey(private val key: (Int, TextColorItem) -> Any, private val items: List<TextColorItem>) :
    (Int) -> Any {
    override fun invoke(index: Int): Any = key(index, items[index])
}
