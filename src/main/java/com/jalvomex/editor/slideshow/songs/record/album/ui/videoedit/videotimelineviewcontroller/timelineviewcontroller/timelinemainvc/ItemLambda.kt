package com.jalvomex.editor.slideshow.songs.record.album.ui.videoedit.videotimelineviewcontroller.timelineviewcontroller.timelinemainvc

// Content type lambda for itemsIndexed()
internal class ItemLambda(
    private val items: List<Any>
) : Function1<Int, Any?> {
    override fun invoke(index: Int): Any? {
        // An out-of-range index still throws here, even though nothing is returned.
        items[index]
        return null // no content type
    }
}
