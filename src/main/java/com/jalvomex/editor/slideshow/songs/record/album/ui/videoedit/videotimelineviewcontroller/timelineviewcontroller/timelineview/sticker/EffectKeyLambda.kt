/*
 * Turns an item-only key function into an index-based one by looking up the text-effect item at
 * each index.
 */
package com.jalvomex.editor.slideshow.songs.record.album.ui.videoedit.videotimelineviewcontroller.timelineviewcontroller.timelineview.sticker

import com.jalvomex.editor.slideshow.songs.record.album.ui.videoedit.videotimelineviewcontroller.timelineviewcontroller.timelineview.edittext.TextEffectItem

class EffectKeyLambda(
    private val key: (TextEffectItem) -> Any,
    private val items: List<TextEffectItem>
) : (Int) -> Any {
    /**
     * Unlike the animation key adapters, key receives only the item, never its index.
     */
    override fun invoke(index: Int): Any = key(items[index])
}
