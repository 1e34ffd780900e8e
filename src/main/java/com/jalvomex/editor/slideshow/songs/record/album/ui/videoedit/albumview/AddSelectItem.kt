package com.jalvomex.editor.slideshow.songs.record.album.ui.videoedit.albumview

/** Adds the video to the view model's selection. */
internal class AddSelectItem(
    private val viewModel: AlbumViewViewModel,
    private val video: VideoItem,
) : () -> Unit {
    /**
     * Each call forwards the same captured video to addSelect once.
     */
    override fun invoke() {
        viewModel.addSelect(video)
    }
}
