package com.jalvomex.editor.slideshow.songs.record.album.ui.videoedit.videotimelineviewcontroller.timelineviewcontroller.timelineview.sticker

class StickerGridContentType(
    private val items: List<StickerPickerItem>
) : (Int) -> Any? {
    // All items share one content type; the lookup still checks the index.
    override fun invoke(index: Int): Any? {
        items[index]
        // Null is the lazy grid's default content type.
        return null
    }
}
