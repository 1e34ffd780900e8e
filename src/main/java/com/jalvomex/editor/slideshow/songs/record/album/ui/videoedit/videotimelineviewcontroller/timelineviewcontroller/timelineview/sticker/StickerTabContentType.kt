package com.jalvomex.editor.slideshow.songs.record.album.ui.videoedit.videotimelineviewcontroller.timelineviewcontroller.timelineview.sticker

class StickerTabContentType(
    private val items: List<StickerPickerTab>
) : (Int) -> Any? {
    // All tabs share one content type; the lookup still checks the index.
    override fun invoke(index: Int): Any? {
        items[index]
        // Null is the lazy list's default content type for every tab.
        return null
    }
}
