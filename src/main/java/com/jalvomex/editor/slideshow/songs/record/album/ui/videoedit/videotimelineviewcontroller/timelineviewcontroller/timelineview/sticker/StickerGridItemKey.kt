/*
 * Turns an index-only key lookup into a call to a key function that also receives that index's
 * item.
 */
package com.jalvomex.editor.slideshow.songs.record.album.ui.videoedit.videotimelineviewcontroller.timelineviewcontroller.timelineview.sticker

class StickerGridItemKey(
    private val key: (Int, StickerPickerItem) -> Any,
    private val items: List<StickerPickerItem>
) : (Int) -> Any {
    override fun invoke(index: Int): Any = key(index, items[index])
}
