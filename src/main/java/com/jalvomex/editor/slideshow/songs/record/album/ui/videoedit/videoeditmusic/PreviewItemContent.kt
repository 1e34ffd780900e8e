package com.jalvomex.editor.slideshow.songs.record.album.ui.videoedit.videoeditmusic

import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.runtime.Composable

// Grid cell of the preview: the category item with a click that does nothing.
internal class PreviewItemContent(
    val items: List<SoundCategory>
) {
    @Composable
    operator fun invoke(
        scope: LazyGridItemScope,
        index: Int
    ) {
        // The index comes from the grid and must lie within items, or the lookup throws.
        val category = items[index]
        SoundCategoryItem(category = category, onClick = {})
    }
}
