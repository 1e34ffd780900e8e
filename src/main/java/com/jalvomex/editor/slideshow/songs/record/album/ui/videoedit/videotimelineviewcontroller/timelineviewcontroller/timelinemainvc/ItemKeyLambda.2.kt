/*
 * Adapts a key function taking index and item into one taking only the index, reading the item
 * from items.
 */
package com.jalvomex.editor.slideshow.songs.record.album.ui.videoedit.videotimelineviewcontroller.timelineviewcontroller.timelinemainvc

// Key lambda for itemsIndexed()
internal class IndexedItemKeyLambda(
    private val key: Function2<Int, Any, Any>,
    private val items: List<Any>
) : Function1<Int, Any?> {
    override fun invoke(index: Int): Any? {
        return key(index, items[index])
    }
}
