/*
 * Picker screens: AlbumList for choosing an album, and AlbumPhotos holding the chosen album.
 */
package com.jalvomex.editor.slideshow.songs.record.album.ui.videoedit.videotimelineviewcontroller.timelineviewcontroller.timelineview.sticker

sealed class StickerPhotoPickerState {
    object AlbumList : StickerPhotoPickerState()
    data class AlbumPhotos(val album: AlbumItem) : StickerPhotoPickerState()
}
