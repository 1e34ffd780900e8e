/*
 * Turns a per-entry key function into an index-based lookup by applying it to items[index]. An
 * index outside the list throws.
 */
package com.jalvomex.editor.slideshow.songs.record.album.ui.videoedit.videoeditmusic

internal class MusicHistoryItemKeyLookup(
    private val key: (HistoryMusicBean) -> Any,
    private val items: List<HistoryMusicBean>,
) : (Int) -> Any {
    override fun invoke(index: Int): Any {
        val requiredKey: (HistoryMusicBean) -> Any = key
        val requiredItems: List<HistoryMusicBean> = items
        return requiredKey(requiredItems[index])
    }
}
