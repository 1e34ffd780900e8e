package com.jalvomex.editor.slideshow.songs.record.album.ui.aitemplate

// Maps a list index to the content type of the item at that position.
class MaterialGroupContentTypeLambda(
    private val contentType: (Any?) -> Any?,
    private val items: List<*>,
) : Function1<Int, Any?> {
    /**
     * index must be within items, and items must be the list being shown.
     */
    override fun invoke(index: Int): Any? = this.contentType.invoke(this.items[index])
}
