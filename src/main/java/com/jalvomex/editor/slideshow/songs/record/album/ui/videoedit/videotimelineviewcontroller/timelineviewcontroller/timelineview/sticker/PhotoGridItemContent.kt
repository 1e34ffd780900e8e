/*
 * Composes one lazy-grid photo cell by index and binds the click and long-press callbacks to that
 * photo.
 */
package com.jalvomex.editor.slideshow.songs.record.album.ui.videoedit.videotimelineviewcontroller.timelineviewcontroller.timelineview.sticker

import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.runtime.Composable

class PhotoGridItemContent(
    private val items: List<PhotoItem>,
    private val onPhotoClick: (PhotoItem) -> Unit,
    private val onPhotoLongPressStart: (PhotoItem) -> Unit,
    private val onPhotoLongPressEnd: () -> Unit,
) {

    @Composable
    operator fun invoke(scope: LazyGridItemScope, index: Int) {
        val photo = items[index]
        // Click and long-press start receive the photo captured here, while long-press end takes
        // no argument, so onPhotoLongPressEnd is passed through unchanged.
        PhotoGridItem(
            photo = photo,
            onClick = { onPhotoClick(photo) },
            onLongPressStart = { onPhotoLongPressStart(photo) },
            onLongPressEnd = onPhotoLongPressEnd,
        )
    }
}
