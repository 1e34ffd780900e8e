/*
 * Holds two shared composable lambdas: one inserts a 16 dp vertical gap, the other renders the
 * album sheet filtered to video, with empty close and item-click callbacks kept across
 * recompositions by remember.
 */
package com.jalvomex.editor.slideshow.songs.record.album.ui.videoedit.albumview

import android.net.Uri
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

/**
 * Holds no state, so every caller can reuse this one instance.
 */
internal val lambda_1: @Composable () -> Unit = {
    Spacer(modifier = Modifier.height(16.dp))
}

// Sheet content for the video filter with no-op callbacks.
internal val lambda_2: @Composable () -> Unit = {
    val vm = AlbumViewViewModel()
    val filter = OverlayMediaFilter.VIDEO
    val onClose = remember { {} }
    val onItemClick = remember { { _: Uri, _: Boolean -> } }
    AlbumViewSheetContent(
        viewModel = vm,
        overlayFilter = filter,
        onClose = onClose,
        onItemClick = onItemClick,
    )
}
