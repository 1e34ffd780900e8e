/*
 * Renders one row of a lazy track list. It reads the shared expanded, playing, trim and waveform
 * states, works out this track's flags and data from them, and passes these to LocalMusicItem
 * together with callback objects bound to the track. Because the states are read inside the row, a
 * change to any of them recomposes the rows that read it.
 */
package com.jalvomex.editor.slideshow.songs.record.album.ui.videoedit.videoeditmusic

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember

internal class LocalMusicItemContent(
    private val items: List<LocalMusicBean>,
    private val viewModel: LocalMusicViewModel,
    private val onAddMusic: ((String, Float, Float, String) -> Unit)?,
    private val onSelectMusic: (LocalMusicBean) -> Unit,
    private val expandedMusicIdState: State<Long>,
    private val playingMusicIdState: State<Long>,
    private val trimStatesState: State<Map<Long, LocalMusicTrimState>>,
    private val waveformDataState: State<Map<Long, List<Float>>>
) : @Composable (LazyItemScope.(Int) -> Unit) {
 /**
  * The index must be valid for items. A track with no waveform entry gets an empty list, and one
  * with no trim entry gets a null trimState.
  */
 @Composable override fun invoke(scope: LazyItemScope, index: Int) {
        val music = items[index]
        val expandedMusicId by expandedMusicIdState
        val isExpanded = expandedMusicId == music.id
        val playingMusicId by playingMusicIdState
        val isPlaying = playingMusicId == music.id
        val trimStatesMap by trimStatesState
        val trimState = trimStatesMap[music.id]
        val waveformMap by waveformDataState
        val waveform = waveformMap[music.id] ?: emptyList()

        com.jalvomex.editor.slideshow.songs.record.album.ui.videoedit.videoeditmusic.LocalMusicItem(
            music = music,
            isExpanded = isExpanded,
            isPlaying = isPlaying,
            trimState = trimState,
            waveformData = waveform,
            onToggleExpand = remember(viewModel, music) { ExpandToggleAction(viewModel, music) },
            onTogglePlay = remember(viewModel, music) { PlayToggleAction(viewModel, music) },
            onTrimValuesChange = remember(viewModel, music) { TrimValuesAction(viewModel, music) },
            onTrimDragEnd = remember(viewModel, music) { TrimDragEndAction(viewModel, music) },
            onAddOrSelect = remember(viewModel, music, onAddMusic, onSelectMusic) {
                AddOrSelectAction(viewModel, music, onAddMusic, onSelectMusic)
            }
        )
    }
}
