/*
 * Turns a key function of index and option into one of index alone by reading the option from
 * items.
 */
package com.jalvomex.editor.slideshow.songs.record.album.ui.pointstask

import com.jalvomex.editor.slideshow.songs.record.album.ui.subscribe.PointProductOption

internal class ItemsIndexedKey(
    private val key: (index: Int, item: PointProductOption) -> Any,
    private val items: List<PointProductOption>,
) : (Int) -> Any {
    override fun invoke(index: Int): Any = key(index, items[index])
}
