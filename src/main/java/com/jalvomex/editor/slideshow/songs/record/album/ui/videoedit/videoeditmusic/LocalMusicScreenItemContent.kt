/*
 * Draws one row of a lazy music list. It looks up the item at the given index, then reads four
 * shared state holders by that item's id to get its expanded flag, playing flag, trim state and
 * waveform data. It also builds click, trim and expand handlers for that one item and remembers
 * them, so recomposition reuses them.
 */
package com.jalvomex.editor.slideshow.songs.record.album.ui.videoedit.videoeditmusic

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.Composer
import androidx.compose.runtime.State
import androidx.compose.runtime.remember

class LocalMusicScreenItemContent(
    private val items: List<Any?>,
    private val viewModel: LocalMusicViewModel,
    private val onAddMusic: (LocalMusicBean, Long, Float, Float) -> Unit,
    private val onSelectMusic: (LocalMusicBean) -> Unit,
    private val expandedMusicIdDelegate: State<Long>,
    private val playingMusicIdDelegate: State<Long>,
    private val trimStatesDelegate: State<Map<Long, LocalMusicTrimState>>,
    private val waveformDataDelegate: State<Map<Long, List<Float>>>
) : (LazyItemScope, Int, Composer, Int) -> Unit {
    @Composable
    override fun invoke(
        `$this$LazyRow`: LazyItemScope,
        index: Int,
        `$composer`: Composer,
        `$changed`: Int
    ) {
        // Every entry in items must be a LocalMusicBean, or this cast throws ClassCastException.
        val music = items[index] as LocalMusicBean
        // The flag is true only when the ids match: with 7 held, only items whose id is 7 get
        // true.
        val isExpanded = expandedMusicIdDelegate.value == music.id
        val isPlaying = playingMusicIdDelegate.value == music.id
        // This is null when the map has no trim entry for this id.
        val trimState = trimStatesDelegate.value[music.id]
        // A missing waveform becomes an empty list, so LocalMusicItem is not given null here.
        val waveformData = waveformDataDelegate.value[music.id]
            ?: emptyList()

        LocalMusicItem(
            music = music,
            isExpanded = isExpanded,
            isPlaying = isPlaying,
            trimState = trimState,
            waveformData = waveformData,
            onPlayClick = remember(viewModel, music) {
                LocalMusicItemOnPlayClick(viewModel, music)
            },
            onStopClick = remember(viewModel, music) {
                LocalMusicItemOnStopClick(viewModel, music)
            },
            onTrimChange = remember(viewModel, music) {
                LocalMusicItemOnTrimChange(viewModel, music)
            },
            onExpandChange = remember(viewModel, music) {
                LocalMusicItemOnExpandChange(viewModel, music)
            },
            onAddClick = remember(viewModel, music, onAddMusic, onSelectMusic) {
                LocalMusicItemOnAddClick(viewModel, music, onAddMusic, onSelectMusic)
            }
        )
    }
}
