/*
 * Starts downloading the captured sound through the view model when invoked.
 */
package com.jalvomex.editor.slideshow.songs.record.album.ui.videoedit.videoeditmusic

private class StartDownloadAction(
    private val viewModel: SoundListViewModel,
    private val sound: SoundItem,
) : () -> Unit {
    override fun invoke() = viewModel.startDownload(sound)
}
