/*
 * Adapts a span function, run with the grid's span scope as receiver, into one that takes the
 * scope and a position.
 */
package com.jalvomex.editor.slideshow.songs.record.album.ui.templatelist

import androidx.compose.foundation.lazy.grid.GridItemSpan
import androidx.compose.foundation.lazy.grid.LazyGridItemSpanScope

class ItemSpanLookup(
    private val span: LazyGridItemSpanScope.(MaterialItem) -> GridItemSpan,
    private val items: List<MaterialItem>,
) : (LazyGridItemSpanScope, Int) -> GridItemSpan {
    override fun invoke(span: LazyGridItemSpanScope, index: Int): GridItemSpan {
        // Here the parameter named span is the scope, and this.span is the stored function, which
        // runs with that scope as receiver on the item at index.
        return this.span.invoke(span, items[index])
    }
}
