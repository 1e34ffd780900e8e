/*
 * Shows a full-screen media picker for an overlay: a nav bar, then either an album list or a
 * four-column thumbnail grid, with a snackbar host layered on top. The view model supplies three
 * flows (albums, current album, media items) that drive recomposition. The filter passed in picks
 * the load mode whenever it changes. Choosing an album closes the list and asks the view model to
 * switch albums. Tapping a thumbnail reports its uri and whether it is a video to the caller, but
 * only for photos and for videos lasting at least a second.
 */
package com.jalvomex.editor.slideshow.songs.record.album.ui.videoedit.albumview

import android.net.Uri
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.lazy.grid.itemsIndexed
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.unit.dp
import kotlinx.coroutines.launch

/**
 * Thin wrapper that renames filterType and onPick to the content's parameter names; it keeps no
 * state of its own.
 */
@Composable
fun AlbumViewSheetScreen(
    viewModel: AlbumViewViewModel,
    filterType: OverlayMediaFilter,
    onClose: () -> Unit,
    onPick: (Uri, Boolean) -> Unit
) {
    AlbumViewSheetContent(viewModel = viewModel, overlayFilter = filterType, onClose = onClose, onItemClick = onPick)
}

/** Overlay (PiP) picker: album dropdown and grid; a tap picks one item (videos of at least 1 s). */
@Composable
fun AlbumViewSheetContent(
    viewModel: AlbumViewViewModel,
    overlayFilter: OverlayMediaFilter,
    onClose: () -> Unit,
    onItemClick: (Uri, Boolean) -> Unit
) {
    val context = LocalContext.current
    val albums by viewModel.filteredAlbums.collectAsState()
    val currentAlbum by viewModel.currentAlbum.collectAsState()
    val videos by viewModel.videos.collectAsState()
    val snackbarHostState = remember { SnackbarHostState() }
    val scope = rememberCoroutineScope()
    var dropdownOpen by remember { mutableStateOf(false) }
    // Keyed on overlayFilter, so the load runs on first composition and again only when the filter
    // changes, not on every recomposition.
    LaunchedEffect(overlayFilter) {
        val mode = when (overlayFilter) {
            OverlayMediaFilter.ALL -> AlbumViewMode.VIDEO_EDITOR
            OverlayMediaFilter.PHOTO -> AlbumViewMode.PHOTO_ONLY
            OverlayMediaFilter.VIDEO -> AlbumViewMode.VIDEO_ONLY
        }
        viewModel.load(context, mode, maxCount = 1)
    }
    Box(Modifier.fillMaxSize().background(Color(0xFF1C1C1C))) {
        Column(Modifier.fillMaxSize()) {
            // When no album is selected yet, currentAlbum is null and the title falls back to
            // "Recents"; the trailing lambda toggles between the list and the grid.
            AlbumViewNavBar(currentAlbum?.name ?: "Recents", dropdownOpen, onClose) { dropdownOpen = !dropdownOpen }
            // The album list takes the grid's place rather than overlaying it, so only one of the
            // two lazy containers exists at a time.
            if (dropdownOpen) {
                LazyColumn(Modifier.fillMaxSize()) {
                    items(albums, key = { it.id }) { album ->
                        Text(
                            "${album.name} (${album.count})", color = Color.White,
                            modifier = Modifier.fillMaxWidth().clickable {
                                // The list is closed before the album switch, so the grid returns
                                // at once and then refills as the videos flow emits the new
                                // album's items.
                                dropdownOpen = false
                                viewModel.selectAlbum(context, album)
                            }.padding(16.dp)
                        )
                    }
                }
            } else {
                LazyVerticalGrid(GridCells.Fixed(4), Modifier.fillMaxSize()) {
                    // The key combines isVideo with id, so a photo and a video that share a
                    // numeric id still get distinct keys and the lazy grid does not throw on a
                    // duplicate.
                    itemsIndexed(videos, key = { _, v -> "${v.isVideo}_${v.id}" }) { index, data ->
                        Box(
                            Modifier.aspectRatio(1f).padding(1.dp)
                                .semantics { contentDescription = "${if (data.isVideo) "Video" else "Photo"} ${index + 1}" }
                                .clickable {
                                    // The check applies only to videos and is strict: an 850 ms
                                    // clip is rejected, a clip of exactly 1000 ms passes, and
                                    // photos are never checked.
                                    if (data.isVideo && data.durationMs < 1_000L) {
                                        // showSnackbar suspends until the message is dismissed, so
                                        // it runs in the composition-bound scope and not in the
                                        // click handler itself.
                                        scope.launch { snackbarHostState.showSnackbar("The clips can't be less than 1 second") }
                                    } else {
                                        onItemClick(data.uri, data.isVideo)
                                    }
                                }
                        ) {
                            MediaThumbnail(data, viewModel)
                            if (data.isVideo) {
                                Text(formatExtractDuration(data.durationMs), color = Color.White,
                                    modifier = Modifier.align(Alignment.BottomEnd).padding(4.dp))
                            }
                        }
                    }
                }
            }
        }
        // Placed after the Column inside the Box, so it draws above the list or grid, aligned to
        // the bottom.
        SnackbarHost(snackbarHostState, Modifier.align(Alignment.BottomCenter))
    }
}
