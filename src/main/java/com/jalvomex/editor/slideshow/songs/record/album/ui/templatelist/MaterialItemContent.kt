/*
 * Draws one grid cell by position. It takes the item at that index, shows it as a card, and sends
 * clicks to the view model along with both navigation callbacks, so the view model chooses the
 * route.
 */
package com.jalvomex.editor.slideshow.songs.record.album.ui.templatelist

import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.runtime.Composable

class MaterialItemContent(
    private val items: List<MaterialItem>,
    private val isPad: Boolean,
    private val viewModel: TemplateListViewModel,
    private val onNavigateToTextToVideo: (MaterialItem) -> Unit,
    private val onNavigateToMagicFx: (MaterialItem) -> Unit,
) : @Composable LazyGridItemScope.(Int) -> Unit {
    @Composable
    override fun invoke(p1: LazyGridItemScope, p2: Int) {
        // p1, the cell scope, goes unused; p2 is the position in items.
        val it = items[p2]
        // The click lambda captures this cell's item, so each card reports its own item.
        MaterialCard(
            item = it,
            isPad = isPad,
            onClick = {
                viewModel.onMaterialClick(
                    item = it,
                    onNavigateToTextToVideo = onNavigateToTextToVideo,
                    onNavigateToMagicFx = onNavigateToMagicFx
                )
            },
        )
    }
}
