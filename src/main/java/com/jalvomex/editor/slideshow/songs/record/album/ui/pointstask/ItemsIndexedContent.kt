/*
 * Renders one grid cell for an index by finding the PointProductOption at that position and
 * showing it with PointProductItem. A click reports only the index to onSelectProduct.
 */
package com.jalvomex.editor.slideshow.songs.record.album.ui.pointstask

import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.runtime.Composable
import com.jalvomex.editor.slideshow.songs.record.album.ui.subscribe.PointProductOption

internal class ItemsIndexedContent(
    private val items: List<PointProductOption>,
    private val onSelectProduct: (Int) -> Unit,
) {
    @Composable
    internal operator fun invoke(scope: LazyGridItemScope, index: Int){
        // The index must be within items, or the list lookup throws.
        val option = items[index]
        PointProductItem(
            index = index,
            option = option,
            onClick = {
                onSelectProduct(index)
            },
        )
    }
}
