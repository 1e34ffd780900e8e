/*
 * Turns a per-item key function into an index lookup by passing the ratio item at that index.
 */
package com.jalvomex.editor.slideshow.songs.record.album.ui.videoedit.videotimelineviewcontroller.timelineviewcontroller.timelinemainvc

internal class CanvasRatioItemsKey(
    private val key: (Any?) -> Any,
    private val items: List<CanvasRatioItem>,
) : (Int) -> Any {
    override fun invoke(index: Int): Any= key(items[index])
}
