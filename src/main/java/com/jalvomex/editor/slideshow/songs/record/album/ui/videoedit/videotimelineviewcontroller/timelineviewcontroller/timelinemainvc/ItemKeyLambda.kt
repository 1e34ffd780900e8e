/*
 * Adapts a per-item key function into an index-based lookup over a fixed list.
 */
package com.jalvomex.editor.slideshow.songs.record.album.ui.videoedit.videotimelineviewcontroller.timelineviewcontroller.timelinemainvc

/** 按索引取出列表项，再求该项的 key。 */
internal class ItemKeyLambda<T>(
    private val existingItemKey: (T) -> Any,
    private val orderedItems: List<T>
) : (Int) -> Any {
    /**
     * The index must lie within orderedItems, or get throws.
     */
    override fun invoke(index: Int): Any = existingItemKey(orderedItems[index])
}
