/*
 * Turns a per-entry content-type function into the index-based form a lazy list takes. It applies
 * the function to the entry at the given index, which must lie within items.
 */
package com.jalvomex.editor.slideshow.songs.record.album.ui.videoedit.videoeditmusic

internal class MusicHistoryItemContentTypeLookup(
    private val contentType: (HistoryMusicBean) -> Any?,
    private val items: List<HistoryMusicBean>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? {
        val requiredContentType: (HistoryMusicBean) -> Any? = contentType
        val requiredItems: List<HistoryMusicBean> = items
        return requiredContentType(requiredItems[index])
    }
}
