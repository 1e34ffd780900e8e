/*
 * Binds one selected-video index to a removal call on the view model.
 */
package com.jalvomex.editor.slideshow.songs.record.album.ui.videoedit.albumview

private class AlbumViewBottomBarRemoveSelect(
    private val viewModel: AlbumViewViewModel,
    private val index: Int,
) : () -> Unit {
    override fun invoke() = viewModel.removeSelectAt(index)
}
