/*
 * Composable grid-item content that draws a SoundCategoryHeader and passes the stored
 * onOpenHistory callback straight through to it.
 */
package com.jalvomex.editor.slideshow.songs.record.album.ui.videoedit.videoeditmusic

import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.runtime.Composable

internal class HistoryHeaderItem(
    val onOpenHistory: () -> Unit
) {
    @Composable
    operator fun invoke(
        scope: LazyGridItemScope
    ) {
        SoundCategoryHeader(
            onOpenHistory = onOpenHistory
        )
    }
}
