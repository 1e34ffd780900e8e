/*
 * Forwards the two floats a trim control reports to the view model, keyed by a local track id or a
 * history item id. The values pass through unchanged, with no clamping or ordering check here.
 */
package com.jalvomex.editor.slideshow.songs.record.album.ui.videoedit.videoeditmusic

internal class TrimValuesAction(
    private val viewModel: LocalMusicViewModel,
    private val music: LocalMusicBean
) : Function2<Float, Float, Unit> {
 override fun invoke(start: Float, end: Float) { viewModel.updateTrimValues(music.id, start, end) }
}

internal class HistoryTrimValuesAction(
    private val viewModel: MusicHistoryViewModel,
    private val historyItem: HistoryMusicBean,
) : (Float, Float) -> Unit {
    override fun invoke(startRatio: Float, endRatio: Float) {
        viewModel.updateTrimValues(historyItem.id, startRatio, endRatio)
    }
}
