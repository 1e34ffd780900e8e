/*
 * Gives every text effect item the content type null, so the lazy list treats all items as one
 * type.
 */
package com.jalvomex.editor.slideshow.songs.record.album.ui.videoedit.videotimelineviewcontroller.timelineviewcontroller.timelineview.edittext

class TextEffectItemContentType(val items: List<TextEffectItem>) : (Int) -> Any? {
    override fun invoke(index: Int): Any? {
        items[index]
        return null
    }
}
