/*
 * Shows the sticker photo picker body for the given state: either a list of albums or a grid of
 * photo sections. Values are read from the State parameters here, so a change to any of them
 * recomposes this content.
 */
package com.jalvomex.editor.slideshow.songs.record.album.ui.videoedit.videotimelineviewcontroller.timelineviewcontroller.timelineview.sticker

import android.content.Context
import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State

@Composable
internal fun AnimatedContentScope.StickerPhotoPickerContent(
    state: StickerPhotoPickerState,
    albums: State<List<AlbumItem>>,
    photoSections: State<List<PhotoSection>>,
    isLoading: State<Boolean>,
    viewModel: StickerPhotoPickerViewModel,
    context: Context,
    previewItem: MutableState<PhotoItem?>,
    onPhotoSelected: (PhotoItem) -> Unit
) {
    // The album inside AlbumPhotos is not read here; the grid shows whatever photoSections
    // currently holds.
    when (state) {
        is StickerPhotoPickerState.AlbumList -> {
            // A click only asks viewModel.selectAlbum to act; the new state comes back in from the
            // caller.
            AlbumListContent(
                albums = albums.value,
                isLoading = isLoading.value,
                onAlbumClick = { album -> viewModel.selectAlbum(context, album) }
            )
        }

        is StickerPhotoPickerState.AlbumPhotos -> {
            // A long press shows the photo as a preview until the press ends.
            PhotoGridContent(
                sections = photoSections.value,
                isLoading = isLoading.value,
                onPhotoClick = onPhotoSelected,
                onPhotoLongPress = { photo -> previewItem.value = photo },
                onPhotoLongPressEnd = { previewItem.value = null }
            )
        }
    }
}
