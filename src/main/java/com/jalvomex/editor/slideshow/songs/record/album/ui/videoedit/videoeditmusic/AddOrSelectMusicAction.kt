/*
 * Click action for one history entry: it stops playback first, then sends the stored trim values
 * and the entry's name to onAddMusic, or the whole entry to onSelectMusic.
 */
package com.jalvomex.editor.slideshow.songs.record.album.ui.videoedit.videoeditmusic

internal class AddOrSelectMusicAction(
    private val viewModel: MusicHistoryViewModel,
    private val historyItem: HistoryMusicBean,
    private val onAddMusic: ((String, Float, Float, String) -> Unit)?,
    private val onSelectMusic: (HistoryMusicBean) -> Unit,
) : () -> Unit {
    override fun invoke() {
        viewModel.stopPlay()
        val trimmedMusicInfo = viewModel.getTrimmedMusicInfo(historyItem.id)
        // A null lookup sends the entry to onSelectMusic, and a null onAddMusic drops the add
        // silently.
        if (trimmedMusicInfo != null) {
            onAddMusic?.invoke(
                trimmedMusicInfo.first,
                trimmedMusicInfo.second,
                trimmedMusicInfo.third,
                historyItem.name,
            )
        } else {
            onSelectMusic(historyItem)
        }
    }
}
