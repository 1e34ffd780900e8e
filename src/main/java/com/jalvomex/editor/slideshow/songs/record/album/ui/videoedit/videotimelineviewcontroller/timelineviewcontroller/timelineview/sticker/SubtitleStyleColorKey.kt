/*
 * Wraps a key function of index and text color item as a key function of the index alone.
 */
package com.jalvomex.editor.slideshow.songs.record.album.ui.videoedit.videotimelineviewcontroller.timelineviewcontroller.timelineview.sticker

import com.jalvomex.editor.slideshow.songs.record.album.ui.videoedit.videotimelineviewcontroller.timelineviewcontroller.timelineview.edittext.TextColorItem

internal class SubtitleStyleColorKey(
    private val key: (Int, TextColorItem) -> Any,
    private val items: List<TextColorItem>,
) : (Int) -> Any? {
    /**
     * Reads items[index] before calling key, so a bad index throws first.
     */
    override fun invoke(index: Int): Any = key(index, items[index])
}
