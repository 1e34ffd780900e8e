/*
 * Captures one album so a no-argument click handler passes it to the selection callback.
 */
package com.jalvomex.editor.slideshow.songs.record.album.ui.videoedit.albumview

private class AlbumDropdownSelectAction(
    private val onAlbumSelect: (AlbumItem) -> Unit,
    private val album: AlbumItem,
) : () -> Unit {
    override fun invoke() = onAlbumSelect(album)
}
