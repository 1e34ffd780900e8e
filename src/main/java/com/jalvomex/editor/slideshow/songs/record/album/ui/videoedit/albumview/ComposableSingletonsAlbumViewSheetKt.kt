/*
 * Keeps one lambda that shows AlbumViewSheetContent with every overlay media type allowed.
 */
package com.jalvomex.editor.slideshow.songs.record.album.ui.videoedit.albumview

import android.net.Uri
import androidx.compose.runtime.Composable

/**
 * Shared composable lambda for the album view sheet content.
 */
object `ComposableSingletons$AlbumViewSheetKt` {
    @JvmField
    var lambda_1: @Composable () -> Unit = {
        AlbumViewSheetContent(viewModel = AlbumViewViewModel(), overlayFilter = OverlayMediaFilter.ALL, onClose = {
        }, onPhotoPicked = { _: Uri, _: Boolean ->
        })
    }
}
