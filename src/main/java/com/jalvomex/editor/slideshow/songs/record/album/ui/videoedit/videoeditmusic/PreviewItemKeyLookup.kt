/*
 * Index-to-key adapter that applies key to items[index]. Any out-of-range index throws.
 */
package com.jalvomex.editor.slideshow.songs.record.album.ui.videoedit.videoeditmusic

internal class PreviewItemKeyLookup(
    private val key: (HistoryMusicBean) -> Any,
    private val items: List<HistoryMusicBean>,
) : (Int) -> Any {
    override fun invoke(index: Int): Any = key(items[index])
}
