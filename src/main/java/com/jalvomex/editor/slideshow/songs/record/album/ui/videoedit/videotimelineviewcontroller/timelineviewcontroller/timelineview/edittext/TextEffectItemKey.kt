/*
 * Derives each effect item's lazy list key by applying the key function to its index and item.
 */
package com.jalvomex.editor.slideshow.songs.record.album.ui.videoedit.videotimelineviewcontroller.timelineviewcontroller.timelineview.edittext

class TextEffectItemKey(
    val key: (Int, TextEffectItem) -> Any,
    val items: List<TextEffectItem>
) : (Int) -> Any {
    override fun invoke(index: Int): Any {
        return key(index, items[index])
    }
}
