/*
 * Composable cell that draws the category at index in items, with a click handler that hands that
 * same category to onOpenCategory.
 */
package com.jalvomex.editor.slideshow.songs.record.album.ui.videoedit.videoeditmusic

import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.runtime.Composable

// Grid cell that opens its category when clicked.
internal class SoundCategoryItemContent(
    val items: List<SoundCategory>,
    val onOpenCategory: (SoundCategory) -> Unit
) {
    @Composable
    operator fun invoke(
        scope: LazyGridItemScope,
        index: Int
    ) {
        // An index outside items throws here, before anything is drawn.
        val category = items[index]
        SoundCategoryItem(
            category = category,
            onClick = { onOpenCategory.invoke(category) }
        )
    }
}
