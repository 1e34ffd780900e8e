/*
 * Renders one transition cell for a grid index, pairing the item with its download state and
 * routing clicks through the view model.
 */
package com.jalvomex.editor.slideshow.songs.record.album.ui.videoedit.videoeditmusic

import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State

private class ListItemContent(
    private val items: List<TransitionItem>,
    private val viewModel: TransitionPickerViewModel,
    private val onSelectTransition: (TransitionItem) -> Unit,
    private val downloadStates: State<Map<String, TransitionDownloadState>>,
) {
    @Composable
    operator fun invoke(scope: LazyGridItemScope, index: Int) {
        val item = items[index]
        // Reading the state's value during composition makes the cell recompose when the map
        // changes; ids missing from the map show as None.
        val dlState = downloadStates.value[item.id] ?: TransitionDownloadState.None
        TransitionGridItem(
            item = item,
            downloadState = dlState,
            onClick = { viewModel.onItemClick(item, onSelectTransition) }
        )
    }
}
