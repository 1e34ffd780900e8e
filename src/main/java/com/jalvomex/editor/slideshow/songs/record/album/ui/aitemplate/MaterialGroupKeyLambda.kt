package com.jalvomex.editor.slideshow.songs.record.album.ui.aitemplate

// Maps a list index to the key of the item at that position.
class MaterialGroupKeyLambda(
    private val key: (Any?) -> Any,
    private val items: List<*>,
) : Function1<Int, Any> {
    /**
     * index must be within items; the key function should return distinct keys.
     */
    override fun invoke(index: Int): Any = key(this.items[index])
}
