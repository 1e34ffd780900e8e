/*
 * Composable adapter that fills a lazy grid cell with the category header, passing both open
 * callbacks straight through.
 */
package com.jalvomex.editor.slideshow.songs.record.album.ui.videoedit.videoeditmusic

import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.runtime.Composable

private class MusicCategoryHeaderItem(
    private val onOpenLocal: () -> Unit,
    private val onOpenHistory: () -> Unit
) {

    @Composable
    operator fun invoke(scope: LazyGridItemScope) {
        MusicCategoryHeader(onOpenLocal = onOpenLocal, onOpenHistory = onOpenHistory)
    }
}
