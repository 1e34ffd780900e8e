/*
 * Renders one lazy-list row per index: only the row whose id equals expandedMusicId is shown
 * expanded, and only the row whose id equals playingMusicId is shown playing. Every callback
 * passed to LocalMusicItem does nothing, so the rows show fixed mock state.
 */
package com.jalvomex.editor.slideshow.songs.record.album.ui.videoedit.videoeditmusic

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

private class LocalMusicItemMockContent(
    private val items: List<LocalMusicBean>,
    private val expandedMusicId: Long,
    private val playingMusicId: Long,
    private val mockTrimState: LocalMusicTrimState,
    private val mockWaveform: List<Float>,
) : @Composable LazyItemScope.(Int) -> Unit {
    @Composable
    override fun invoke(scope: LazyItemScope, index: Int) {
        // An index outside items throws, so the list's item count must equal items.size.
        val bean = items[index]
        // Only the expanded item gets the trim state and waveform
        LocalMusicItem(
            bean,
            expandedMusicId == bean.id,
            playingMusicId == bean.id,
            if (expandedMusicId == bean.id) mockTrimState else null,
            if (expandedMusicId == bean.id) mockWaveform else emptyList(),
            {},
            {},
            { _, _ -> },
            {},
            {}
        )
    }
}
