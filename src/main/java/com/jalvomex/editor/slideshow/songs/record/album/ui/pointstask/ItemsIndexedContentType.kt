/*
 * Gives the lazy grid a content type for each index; it returns null for every index.
 */
package com.jalvomex.editor.slideshow.songs.record.album.ui.pointstask

import com.jalvomex.editor.slideshow.songs.record.album.ui.subscribe.PointProductOption

internal class ItemsIndexedContentType(
    private val items: List<PointProductOption>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? {
        val item = items[index]
        return null
    }
}
