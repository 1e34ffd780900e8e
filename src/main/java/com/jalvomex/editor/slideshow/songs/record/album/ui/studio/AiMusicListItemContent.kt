/*
 * Builds the composable that draws one row of a lazy music list for a given index. The row looks
 * up its item and compares the item's id with currentPlayingId, then renders an AiMusicItem.
 * Playback state appears only on the active row. Click callbacks are wrapped per item, and slider
 * callbacks pass through unchanged.
 */
package com.jalvomex.editor.slideshow.songs.record.album.ui.studio

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.unit.IntOffset

/**
 * Every value is fixed at construction, so a new instance is needed whenever the list, the
 * selection or the playback values change.
 */
internal class AiMusicListItemContent(
    private val items: List<AiMusicModel>,
    private val currentPlayingId: String?,
    private val isSelectionMode: Boolean,
    private val selectedIds: Set<String>,
    private val isPlaying: Boolean,
    private val currentProgress: Float,
    private val currentDuration: Float,
    private val onItemClick: (AiMusicModel) -> Unit,
    private val onMoreClick: (AiMusicModel, IntOffset) -> Unit,
    private val onRetryClick: (AiMusicModel) -> Unit,
    private val onSliderDragStart: () -> Unit,
    private val onSliderValueChange: (Float) -> Unit,
    private val onSliderDragEnd: (Float) -> Unit,
) {
    /**
     * index must lie within the bounds of items. On a row whose id differs from currentPlayingId,
     * progress and duration become 0f and isPlaying is false, even while playback is running.
     */
    val content: @Composable LazyItemScope.(Int) -> Unit = { index ->
        val item = items[index]
        val isActive = currentPlayingId == item.id

        // Callbacks are remembered per item so they stay stable across recompositions.
        val itemClick = remember(onItemClick, item) { { onItemClick(item) } }
        val moreClick = remember(onMoreClick, item) { { pressOffset: IntOffset -> onMoreClick(item, pressOffset) } }
        val retryClick = remember(onRetryClick, item) { { onRetryClick(item) } }

        AiMusicItem(
            music = item,
            isSelectionMode = isSelectionMode,
            isSelected = selectedIds.contains(item.id),
            isPlaying = isActive && isPlaying,
            isCurrentPlaying = isActive,
            currentProgress = if (isActive) currentProgress else 0f,
            currentDuration = if (isActive) currentDuration else 0f,
            onClick = itemClick,
            onMoreClick = moreClick,
            onRetryClick = retryClick,
            onSliderDragStart = onSliderDragStart,
            onSliderValueChange = onSliderValueChange,
            onSliderDragEnd = onSliderDragEnd,
        )
    }
}
