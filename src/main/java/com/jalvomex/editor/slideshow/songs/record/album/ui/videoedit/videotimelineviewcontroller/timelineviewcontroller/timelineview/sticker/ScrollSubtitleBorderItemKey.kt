/*
 * Turns a key function over TextColorItem into a key lookup by index for a lazy list, reading each
 * row's item from items.
 */
package com.jalvomex.editor.slideshow.songs.record.album.ui.videoedit.videotimelineviewcontroller.timelineviewcontroller.timelineview.sticker

import com.jalvomex.editor.slideshow.songs.record.album.ui.videoedit.videotimelineviewcontroller.timelineviewcontroller.timelineview.edittext.TextColorItem

class ScrollSubtitleBorderItemKey(
    private val key: (Int, TextColorItem) -> Any,
    private val items: List<TextColorItem>
) : (Int) -> Any {
    override fun invoke(index: Int): Any {
        // An index past the end of items throws before key is called.
        return key.invoke(index, items[index])
    }
}
