/*
 * Gives every list index a null content type, after first reading the item at that index.
 */
package com.jalvomex.editor.slideshow.songs.record.album.ui.videoedit.videotimelineviewcontroller.timelineviewcontroller.timelineview.edittext

class BorderColorContentType(private val items: List<TextColorItem>) :
    (Int) -> Any? {
    override fun invoke(index: Int): Any? = items[index].let { null }
}
