/*
 * Computes the lazy list key for a category tab by passing its index and category to the supplied
 * key function.
 */
package com.jalvomex.editor.slideshow.songs.record.album.ui.videoedit.videotimelineviewcontroller.timelineviewcontroller.timelineview.edittext

class EffectToolbarItemKey(
    val key: (Int, TextEffectCategory) -> Any,
    val items: List<TextEffectCategory>
) : (Int) -> Any {
    override fun invoke(index: Int): Any {
        return key(index, items[index])
    }
}
