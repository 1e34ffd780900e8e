/*
 * Gives a content type by index for a lazy list of TextColorItem rows, and returns null for every
 * index in range.
 */
package com.jalvomex.editor.slideshow.songs.record.album.ui.videoedit.videotimelineviewcontroller.timelineviewcontroller.timelineview.sticker

import com.jalvomex.editor.slideshow.songs.record.album.ui.videoedit.videotimelineviewcontroller.timelineviewcontroller.timelineview.edittext.TextColorItem

class ScrollSubtitleBorderItemType(
    private val items: List<TextColorItem>
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? {
        // The list lookup runs first, so an index outside items throws.
        items.get(index)
        return null
    }
}
