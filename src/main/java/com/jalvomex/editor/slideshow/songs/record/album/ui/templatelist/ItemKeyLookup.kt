/*
 * Turns a key function on items into one on positions; an index outside items makes the lookup
 * throw.
 */
package com.jalvomex.editor.slideshow.songs.record.album.ui.templatelist

class ItemKeyLookup(
    private val key: (MaterialItem) -> Any,
    private val items: List<MaterialItem>,
) : (Int) -> Any {

    override fun invoke(p1: Int): Any {
        return key(items[p1])
    }
}
