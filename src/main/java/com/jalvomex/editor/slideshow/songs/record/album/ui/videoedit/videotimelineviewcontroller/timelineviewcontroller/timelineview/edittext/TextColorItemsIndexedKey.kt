package com.jalvomex.editor.slideshow.songs.record.album.ui.videoedit.videotimelineviewcontroller.timelineviewcontroller.timelineview.edittext

/**
 * itemsIndexed 의 key 람다: 인덱스와 해당 항목으로 key 를 구함.
 */
internal class TextColorItemsIndexedKey(
    private val key: (Int, TextColorItem) -> Any,
    private val items: List<TextColorItem>,
) : (Int) -> Any {
    override fun invoke(index: Int): Any {
        // index must be within items, or the lookup throws.
        val item = items[index]
        // Keys must be unique across items in one lazy list.
        return key(index, item)
    }
}
