/*
 * Renders one album row of a lazy list by index, marking it selected only when a current album id
 * exists and matches the album's id, and routes taps to the selection callback.
 */
package com.jalvomex.editor.slideshow.songs.record.album.ui.videoedit.albumview

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

private class AlbumDropdownItemContent(
    private val items: List<AlbumItem>,
    private val currentAlbumId: Long?,
    private val mediaFilter: MediaFilter,
    private val viewModel: AlbumViewViewModel,
    private val onAlbumSelect: (AlbumItem) -> Unit,
) : @Composable LazyItemScope.(Int) -> Unit {
    @Composable
    override fun invoke(scope: LazyItemScope, index: Int) {
        // An index outside the items list throws, so callers must pass valid positions.
        val album = items[index]
        AlbumDropdownItem(
            album = album,
            isSelected = currentAlbumId != null && album.id == currentAlbumId,
            mediaFilter = mediaFilter,
            viewModel = viewModel,
            onSelect = { onAlbumSelect(album) },
        )
    }
}
