/*
 * A function that ignores its argument and returns null for any input.
 */
package com.jalvomex.editor.slideshow.songs.record.album.ui.videoedit.videotimelineviewcontroller.timelineviewcontroller.timelineview.sticker

@Suppress("UNUSED_PARAMETER")
object SubtitleFontNoKey : Function1<Any?, Any?> {
    override fun invoke(item: Any?): Any? = null

}
