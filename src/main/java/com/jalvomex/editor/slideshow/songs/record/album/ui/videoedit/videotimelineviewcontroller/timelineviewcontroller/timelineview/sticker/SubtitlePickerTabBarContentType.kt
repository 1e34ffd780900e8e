/*
 * Maps every valid tab index to null, giving all tabs one shared value.
 */
package com.jalvomex.editor.slideshow.songs.record.album.ui.videoedit.videotimelineviewcontroller.timelineviewcontroller.timelineview.sticker

internal class SubtitlePickerTabBarContentType(
    private val items: List<SubtitlePickerTab>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? {
        // Indexing still throws for an index outside items.
        items[index]
        return null
    }
}
