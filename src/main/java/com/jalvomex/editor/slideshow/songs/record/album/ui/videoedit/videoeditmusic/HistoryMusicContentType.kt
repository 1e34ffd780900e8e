package com.jalvomex.editor.slideshow.songs.record.album.ui.videoedit.videoeditmusic

// ── type ─────────────────────────────────────────────────────────────────────
// Maps an item index to the content type of the item at that index.
internal class HistoryMusicContentType(
    private val contentType: (Any?) -> Any?,
    private val items: List<Any?>,
) : (Int) -> Any? {
    /**
     * The index must lie within items, or the list lookup throws.
     */
    override fun invoke(index: Int): Any? = contentType(items[index])
}
