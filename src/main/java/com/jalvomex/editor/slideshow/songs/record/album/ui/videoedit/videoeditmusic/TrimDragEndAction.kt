/*
 * Adapts trim-handle drag-end events into view model calls for either a local track or a history
 * item. Each one forwards the Boolean flag unchanged, together with the item's id.
 */
package com.jalvomex.editor.slideshow.songs.record.album.ui.videoedit.videoeditmusic

internal class TrimDragEndAction(
    private val viewModel: LocalMusicViewModel,
    private val music: LocalMusicBean
) : Function1<Boolean, Unit> {
 override fun invoke(isStartHandle: Boolean) { viewModel.onTrimDragEnd(music.id, isStartHandle) }
}

internal class HistoryTrimDragEndAction(
    private val viewModel: MusicHistoryViewModel,
    private val historyItem: HistoryMusicBean,
) : (Boolean) -> Unit {
    override fun invoke(isStart: Boolean) {
        viewModel.onTrimDragEnd(historyItem.id, isStart)
    }
}
