package com.jalvomex.editor.slideshow.songs.record.album.ui.videoedit.videotimelineviewcontroller.timelineviewcontroller.timelinemainvc

import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier

@Composable
private fun TransitionDetailRow(
    items: List<TransitionPanelItem>,
    downloadStates: Map<Int, TransitionItemDownloadState>,
    onItemClick: (TransitionPanelItem) -> Unit,
    modifier: Modifier = Modifier
) {
    LazyRow(
        modifier = modifier
    ) {
        // Keys must be unique or LazyRow throws, so no two items may share a materialPath. The
        // null_ prefix separates id-based keys from path keys.
        itemsIndexed(
            items = items,
            key = { _, item ->
                item.materialPath ?: "null_${item.id}"
            }
        ) { _, item ->
            val downloadState = if (item.isNone) {
                // The none choice has nothing to download, so it is never shown as pending.
                TransitionItemDownloadState.Downloaded
            } else {
                // Prefer explicitly tracked download state; fall back to checking
                // whether the item has a local materialPath (i.e. already cached).
                downloadStates[item.id]
                    ?: if (item.materialPath != null) TransitionItemDownloadState.Downloaded
                       else TransitionItemDownloadState.None
            }
            // Keyed on both the callback and the item, so the click lambda stays the same object
            // across recompositions until either changes.
            TransitionDetailItem(
                item,
                downloadState,
                remember(onItemClick, item) { { onItemClick(item) } }
            )
        }
    }
}
