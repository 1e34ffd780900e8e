/*
 * Turns a key function that takes a font into one that takes a grid index, reading items[index].
 * The return type rules out a null key.
 */
package com.jalvomex.editor.slideshow.songs.record.album.ui.videoedit.videotimelineviewcontroller.timelineviewcontroller.timelineview.sticker

import com.jalvomex.editor.slideshow.songs.record.album.ui.videoedit.videotimelineviewcontroller.timelineviewcontroller.timelineview.edittext.TextFontItem

class SubtitleFontKeyOf(
    private val key: (TextFontItem) -> Any,
    private val items: List<TextFontItem>
) : Function1<Int, Any> {
    override fun invoke(index: Int): Any {
        return key(items[index])
    }
}
