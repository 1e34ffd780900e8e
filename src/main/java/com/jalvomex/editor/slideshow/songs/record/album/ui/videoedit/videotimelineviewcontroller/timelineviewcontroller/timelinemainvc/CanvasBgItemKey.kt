/*
 * Turns an item-based key lambda into an index-based one for a lazy list.
 */
package com.jalvomex.editor.slideshow.songs.record.album.ui.videoedit.videotimelineviewcontroller.timelineviewcontroller.timelinemainvc

internal class CanvasBgItemKey(
    private val key: (CanvasBlurItem) -> Any,
    private val items: List<CanvasBlurItem>
) : (Int) -> Any {
    /**
     * Throws for an index outside items.
     */
    override fun invoke(p1: Int): Any = key(items[p1])
}
