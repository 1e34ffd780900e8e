/*
 * Ignores its argument and returns null as the key for any item.
 */
package com.jalvomex.editor.slideshow.songs.record.album.ui.videoedit.videotimelineviewcontroller.timelineviewcontroller.timelineview.sticker

object AlbumListDefaultKey : (Any?) -> Any? {
    override fun invoke(item: Any?): Any? = null
}
