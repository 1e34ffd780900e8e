/*
 * Renders one category cell of a lazy grid by casting the indexed item to MusicCategory, building
 * a click action bound to it and drawing MusicCategoryItem.
 */
package com.jalvomex.editor.slideshow.songs.record.album.ui.videoedit.videoeditmusic

import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember

private class MusicCategoryItems(
    private val items: List<Any?>,
    private val onOpenCategory: (com.jalvomex.editor.slideshow.songs.record.album.ui.videoedit.videoeditmusic.MusicCategory) -> Unit
) {

    @Composable
    operator fun invoke(scope: LazyGridItemScope, index: Int) {
        // The list is untyped, so every element reached here must be a MusicCategory or the cast
        // throws ClassCastException.
        val category = items[index] as com.jalvomex.editor.slideshow.songs.record.album.ui.videoedit.videoeditmusic.MusicCategory
        // Keyed on callback and category, so the same action is reused across recompositions until
        // either changes.
        val onClick = remember(onOpenCategory, category) { MusicCategoryOpenAction(onOpenCategory, category) }
        com.jalvomex.editor.slideshow.songs.record.album.ui.videoedit.videoeditmusic.MusicCategoryItem(
            category = category,
            onClick = onClick,
        )
    }
}
