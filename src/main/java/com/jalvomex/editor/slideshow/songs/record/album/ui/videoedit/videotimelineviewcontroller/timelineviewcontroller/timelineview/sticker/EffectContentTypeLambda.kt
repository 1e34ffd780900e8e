/*
 * Turns an item-based content-type function into an index-based one by looking up the text-effect
 * item at each index.
 */
package com.jalvomex.editor.slideshow.songs.record.album.ui.videoedit.videotimelineviewcontroller.timelineviewcontroller.timelineview.sticker

import com.jalvomex.editor.slideshow.songs.record.album.ui.videoedit.videotimelineviewcontroller.timelineviewcontroller.timelineview.edittext.TextEffectItem

class EffectContentTypeLambda(
    private val contentType: (TextEffectItem) -> Any?,
    private val items: List<TextEffectItem>
) : (Int) -> Any? {
    /**
     * Whatever contentType returns, null included, is passed back unchanged; an out-of-range index
     * throws before contentType runs.
     */
    override fun invoke(index: Int): Any? = contentType(items[index])
}
