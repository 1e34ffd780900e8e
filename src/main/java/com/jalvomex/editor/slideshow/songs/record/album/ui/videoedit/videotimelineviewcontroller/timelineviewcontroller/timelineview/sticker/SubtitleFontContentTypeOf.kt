/*
 * Turns a content-type function that takes a font into one that takes a grid index, by looking the
 * index up in items. An index outside items throws.
 */
package com.jalvomex.editor.slideshow.songs.record.album.ui.videoedit.videotimelineviewcontroller.timelineviewcontroller.timelineview.sticker

import com.jalvomex.editor.slideshow.songs.record.album.ui.videoedit.videotimelineviewcontroller.timelineviewcontroller.timelineview.edittext.TextFontItem

class SubtitleFontContentTypeOf(
    private val contentType: (TextFontItem) -> Any?,
    private val items: List<TextFontItem>
) : Function1<Int, Any?> {
    override fun invoke(index: Int): Any? {
        return contentType.invoke(items[index])
    }
}
