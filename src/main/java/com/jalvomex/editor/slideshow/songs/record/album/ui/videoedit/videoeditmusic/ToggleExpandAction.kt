/*
 * A callback that asks the view model to toggle expansion for its single history entry's id.
 */
package com.jalvomex.editor.slideshow.songs.record.album.ui.videoedit.videoeditmusic

internal class ToggleExpandAction(
    private val viewModel: MusicHistoryViewModel,
    private val historyItem: HistoryMusicBean,
) : () -> Unit {
    override fun invoke() {
        viewModel.toggleExpand(historyItem.id)
    }
}
