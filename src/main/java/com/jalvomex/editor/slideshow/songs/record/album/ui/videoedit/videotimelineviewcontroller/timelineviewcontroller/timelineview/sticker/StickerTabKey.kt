/*
 * Turns an index-only key lookup into a call to a key function that also receives that index's
 * tab.
 */
package com.jalvomex.editor.slideshow.songs.record.album.ui.videoedit.videotimelineviewcontroller.timelineviewcontroller.timelineview.sticker

class StickerTabKey(
    private val key: (Int, StickerPickerTab) -> Any,
    private val items: List<StickerPickerTab>
) : (Int) -> Any {
    override fun invoke(index: Int): Any = key(index, items[index])
}
