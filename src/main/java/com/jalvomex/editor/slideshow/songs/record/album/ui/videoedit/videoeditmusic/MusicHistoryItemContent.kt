/*
 * Renders one row of a lazy music-history list. It finds the entry by index and derives its
 * expanded, playing, trim and waveform values from four shared states keyed by the entry's id. It
 * then passes these to HistoryMusicItem along with remembered action objects, each of which routes
 * back into the same view model for that entry.
 */
package com.jalvomex.editor.slideshow.songs.record.album.ui.videoedit.videoeditmusic

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.runtime.remember

internal class MusicHistoryItemContent(
    private val items: List<HistoryMusicBean>,
    private val viewModel: MusicHistoryViewModel,
    private val onAddMusic: ((String, Float, Float, String) -> Unit)?,
    private val onSelectMusic: (HistoryMusicBean) -> Unit,
    private val expandedMusicId: State<Int>,
    private val playingMusicId: State<Int>,
    private val trimStates: State<Map<Int, MusicTrimState>>,
    private val waveformData: State<Map<Int, List<Float>>>,
) {
    @Composable
    operator fun invoke(lazyItemScope: LazyItemScope, index: Int) {
        // The index must lie within items, so the lazy list needs the same list size.
        val historyItem = items[index]
        // Each flag is true only when this entry's id equals the single id held in the matching
        // state.
        val isExpanded = expandedMusicId.value == historyItem.id
        val isPlaying = playingMusicId.value == historyItem.id
        val trimState = trimStates.value[historyItem.id]
        // A missing waveform becomes an empty list, while a missing trim state stays null.
        val waveformPoints = waveformData.value[historyItem.id] ?: emptyList()

        HistoryMusicItem(
            historyItem = historyItem,
            isExpanded = isExpanded,
            isPlaying = isPlaying,
            trimState = trimState,
            waveformData = waveformPoints,
            onToggleExpand = remember(viewModel, historyItem) { ToggleExpandAction(viewModel, historyItem) },
            onTogglePlay = remember(viewModel, historyItem) { TogglePlayAction(viewModel, historyItem) },
            onTrimValuesChange = remember(viewModel, historyItem) { TrimValuesAction(viewModel, historyItem) },
            onTrimDragEnd = remember(viewModel, historyItem) { TrimDragEndAction(viewModel, historyItem) },
            onAddOrSelectMusic = remember(viewModel, historyItem, onAddMusic, onSelectMusic) {
                AddOrSelectMusicAction(viewModel, historyItem, onAddMusic, onSelectMusic)
            },
        )
    }
}
