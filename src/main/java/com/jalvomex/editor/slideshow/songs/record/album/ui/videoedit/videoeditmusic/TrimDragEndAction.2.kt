package com.jalvomex.editor.slideshow.songs.record.album.ui.videoedit.videoeditmusic

internal class TrimDragEndAction(
    private val viewModel: MusicHistoryViewModel,
    private val historyItem: HistoryMusicBean,
) : (Boolean) -> Unit {
    /**
     * Tells the view model which handle finished dragging, via isStart, for this item.
     */
    override fun invoke(isStart: Boolean) {
        viewModel.onTrimDragEnd(historyItem.id, isStart)
    }
}
