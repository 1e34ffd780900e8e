package com.jalvomex.editor.slideshow.songs.record.album.ui.videoedit.videotimelineviewcontroller.timelineviewcontroller.timelineview.edittext

/**
 * itemsIndexed 의 contentType 람다: 항목을 조회한 뒤 항상 null 을 반환.
 */
internal class TextColorItemsIndexedContentType(
    private val items: List<TextColorItem>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? {
        val item = items[index]
        // Returning null gives every item the same content type, so any cell can be reused for any
        // item.
        return null
    }
}
