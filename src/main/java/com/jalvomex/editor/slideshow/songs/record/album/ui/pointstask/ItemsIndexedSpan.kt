/*
 * Turns a span function that runs on LazyGridItemSpanScope and takes both index and option into
 * one that takes a scope and an index.
 */
package com.jalvomex.editor.slideshow.songs.record.album.ui.pointstask

import androidx.compose.foundation.lazy.grid.GridItemSpan
import androidx.compose.foundation.lazy.grid.LazyGridItemSpanScope
import com.jalvomex.editor.slideshow.songs.record.album.ui.subscribe.PointProductOption

internal class ItemsIndexedSpan(
    private val span: LazyGridItemSpanScope.(index: Int, item: PointProductOption) -> GridItemSpan,
    private val items: List<PointProductOption>
) : (LazyGridItemSpanScope, Int) -> GridItemSpan{

    override fun invoke(
        scope: LazyGridItemSpanScope,
        index: Int
    ): GridItemSpan {
        // Calls span with scope as its receiver, so the span code can read the grid's scope
        // values; index must lie within items.
        return  scope.span(index,items[index])
    }
}
