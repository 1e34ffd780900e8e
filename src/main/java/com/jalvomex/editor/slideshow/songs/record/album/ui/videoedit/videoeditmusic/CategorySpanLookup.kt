/*
 * Adapts a span function written for a category into one that takes a grid span scope and an
 * index.
 */
package com.jalvomex.editor.slideshow.songs.record.album.ui.videoedit.videoeditmusic

import androidx.compose.foundation.lazy.grid.GridItemSpan
import androidx.compose.foundation.lazy.grid.LazyGridItemSpanScope

private class CategorySpanLookup(
    private val span: LazyGridItemSpanScope.(TransitionCategory) -> GridItemSpan,
    private val items: List<TransitionCategory>,
) : (LazyGridItemSpanScope, Int) -> GridItemSpan {
    override fun invoke(scope: LazyGridItemSpanScope, index: Int): GridItemSpan {
        // Runs span with scope as its receiver; an index outside items throws.
        return scope.span(items[index])
    }
}
