package com.jalvomex.editor.slideshow.songs.record.album.ui.videoedit.videoeditmusic

internal class TrimValuesAction(
    private val viewModel: MusicHistoryViewModel,
    private val historyItem: HistoryMusicBean,
) : (Float, Float) -> Unit {
    /**
     * Forwards the trim control's start and end ratios, tagged with this item's id.
     */
    override fun invoke(startRatio: Float, endRatio: Float) {
        viewModel.updateTrimValues(historyItem.id, startRatio, endRatio)
    }
}
