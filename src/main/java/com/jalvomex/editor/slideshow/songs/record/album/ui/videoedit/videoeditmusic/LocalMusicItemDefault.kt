/*
 * Renders every list row collapsed, not playing, and without trim state or waveform, with
 * callbacks that do nothing, so each row depends only on items[index].
 */
package com.jalvomex.editor.slideshow.songs.record.album.ui.videoedit.videoeditmusic

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

/**
 * The index comes from the lazy list and must be below items.size.
 */
private class LocalMusicItemDefault(
    private val items: List<LocalMusicBean>,
) : @Composable LazyItemScope.(Int) -> Unit {
    @Composable
    override fun invoke(scope: LazyItemScope, index: Int) {
        // Collapsed, not playing, no trim state or waveform
        LocalMusicItem(
            items[index],
            false,
            false,
            null,
            emptyList(),
            {},
            {},
            { _, _ -> },
            {},
            {}
        )
    }
}
