/*
 * Turns a per-item content-type function into an index-based one over a Long list; an index
 * outside the list throws.
 */
package com.jalvomex.editor.slideshow.songs.record.album.ui.videoedit.videotimelineviewcontroller.timelineviewcontroller.timelinemainvc

internal class CanvasBgItemsContentType(
    private val contentType: (Any?) -> Any?,
    private val items: List<Long>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any?= contentType(items[index])
}
