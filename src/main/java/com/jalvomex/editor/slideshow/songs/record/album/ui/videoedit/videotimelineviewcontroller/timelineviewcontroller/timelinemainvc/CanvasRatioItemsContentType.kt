/*
 * Turns a per-item content-type function into an index lookup over ratio items; an index outside
 * the list throws.
 */
package com.jalvomex.editor.slideshow.songs.record.album.ui.videoedit.videotimelineviewcontroller.timelineviewcontroller.timelinemainvc

internal class CanvasRatioItemsContentType(
    private val contentType: (Any?) -> Any?,
    private val items: List<CanvasRatioItem>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = contentType(items[index])
}
