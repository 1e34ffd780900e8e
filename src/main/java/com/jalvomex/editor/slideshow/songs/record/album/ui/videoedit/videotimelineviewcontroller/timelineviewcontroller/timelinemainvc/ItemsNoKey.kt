package com.jalvomex.editor.slideshow.songs.record.album.ui.videoedit.videotimelineviewcontroller.timelineviewcontroller.timelinemainvc

// Default content type: every item maps to null.
object ItemsNoKey : Function1<Any?, Any?> {
    /**
     * A null content type lets the grid reuse any cell for any item.
     */
    override fun invoke(item: Any?): Any? = null
}
