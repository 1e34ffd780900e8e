/*
 * Callback that asks the view model to toggle the selection of its bound video.
 */
package com.jalvomex.editor.slideshow.songs.record.album.ui.videoedit.albumview

private class ToggleVideoSelection(
    private val viewModel: AlbumViewViewModel,
    private val video: VideoItem
) : () -> Unit {
    override fun invoke() {
        viewModel.toggleSelect(video)
    }
}
