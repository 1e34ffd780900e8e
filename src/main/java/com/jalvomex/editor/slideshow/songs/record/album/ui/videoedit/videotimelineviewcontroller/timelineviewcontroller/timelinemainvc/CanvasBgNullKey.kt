/*
 * Key function that ignores its argument and always returns null.
 */
package com.jalvomex.editor.slideshow.songs.record.album.ui.videoedit.videotimelineviewcontroller.timelineviewcontroller.timelinemainvc

internal object CanvasBgNullKey : (Any?) -> Nothing? {
    override fun invoke(p1: Any?): Nothing? = null
}
