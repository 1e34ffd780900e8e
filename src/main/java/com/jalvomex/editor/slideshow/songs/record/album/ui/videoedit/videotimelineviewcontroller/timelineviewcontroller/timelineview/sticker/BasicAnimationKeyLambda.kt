/*
 * Turns a key function that takes both index and item into the index-only form by looking up the
 * item in items.
 */
package com.jalvomex.editor.slideshow.songs.record.album.ui.videoedit.videotimelineviewcontroller.timelineviewcontroller.timelineview.sticker

import com.jalvomex.editor.slideshow.songs.record.album.ui.videoedit.videotimelineviewcontroller.timelineviewcontroller.timelineview.edittext.SubtitleAnimationItem

class BasicAnimationKeyLambda(
    private val key: (Int, SubtitleAnimationItem) -> Any,
    private val items: List<SubtitleAnimationItem>
) : (Int) -> Any {
    /**
     * Passes the index along with the item, so the key may use either; an out-of-range index
     * throws before key runs.
     */
    override fun invoke(index: Int): Any = key(index, items[index])
}
