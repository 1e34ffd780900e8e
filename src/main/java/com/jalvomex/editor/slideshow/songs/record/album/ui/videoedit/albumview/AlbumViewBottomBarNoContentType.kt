/*
 * Returns a null content type for every selected-video index, but reading a bad index still
 * throws.
 */
package com.jalvomex.editor.slideshow.songs.record.album.ui.videoedit.albumview

private class AlbumViewBottomBarNoContentType(
    private val items: List<SelectedVideoItem>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? {
        items[index]
        return null
    }
}
