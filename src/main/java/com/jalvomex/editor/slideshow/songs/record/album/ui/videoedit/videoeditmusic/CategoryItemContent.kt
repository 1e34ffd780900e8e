/*
 * Renders one category cell for a lazy grid index, wiring its click to the supplied open callback.
 */
package com.jalvomex.editor.slideshow.songs.record.album.ui.videoedit.videoeditmusic

import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.runtime.Composable

private class CategoryItemContent(
    private val items: List<TransitionCategory>,
    private val onOpenCategory: (TransitionCategory) -> Unit,
) {
    @Composable
    operator fun invoke(scope: LazyGridItemScope, index: Int) {
        val category = items[index]
        // The click lambda captures this index's category, so a click opens the cell that was
        // tapped.
        TransitionCategoryItem(
            category = category,
            onClick = { onOpenCategory(category) }
        )
    }
}
