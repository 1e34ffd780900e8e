/*
 * Turns a content-type function on items into one on positions, by reading the item at each index.
 */
package com.jalvomex.editor.slideshow.songs.record.album.ui.templatelist

class ContentTypeLookup(
    private val contentType: ((MaterialItem) -> Any?),
    private val items: List<MaterialItem>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? {
        return contentType(items[index])
    }
}
