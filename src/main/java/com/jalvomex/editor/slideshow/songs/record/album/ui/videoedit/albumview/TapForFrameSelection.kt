/*
 * Callback that forwards a tap on its bound video to the view model's tapForFrameSelection.
 */
package com.jalvomex.editor.slideshow.songs.record.album.ui.videoedit.albumview

private class TapForFrameSelection(
    private val viewModel: AlbumViewViewModel,
    private val video: VideoItem
) : () -> Unit {
    override fun invoke() {
        viewModel.tapForFrameSelection(video)
    }
}
