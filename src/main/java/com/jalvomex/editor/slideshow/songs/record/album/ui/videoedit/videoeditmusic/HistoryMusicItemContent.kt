/*
 * Draws one history-music row in a lazy list by index, passing the element to HistoryMusicItem
 * with fixed playback, trim and waveform values and empty callbacks.
 */
package com.jalvomex.editor.slideshow.songs.record.album.ui.videoedit.videoeditmusic

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember

// ── item ─────────────────────────────────────────────────────────────────────
internal class HistoryMusicItemContent(
    private val items: List<Any?>,
) {
    @Composable
    fun LazyItemScope.invoke(index: Int) {
        // Any element that isn't a HistoryMusicBean makes this cast throw.
        val item = items[index] as HistoryMusicBean
        // Mock waveform data
        val randomWaveform = List(100) { Math.random().toFloat() * 0.6f + 0.2f }
        // Only id 1 plays, is in use and gets the waveform, whose 100 values lie in 0.2 to 0.8.
        HistoryMusicItem(
            item = item,
            isPlaying = item.id == 1,
            isUsing = item.id == 1,
            trimState = MusicTrimState(item.id, 10f, 60f, 25f, item.duration),
            waveformData = if (item.id == 1) randomWaveform else emptyList(),
            onPlayPause = remember { {} },
            onCancelDownload = remember { {} },
            onUse = remember { { _, _ -> } },
            onLongClick = remember { { _ -> } },
            onDeleteMusic = remember { {} }
        )
    }
}
