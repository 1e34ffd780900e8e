/*
 * Adapts a per-item span function to the index-based span callback of a lazy grid by looking up
 * each item in items.
 */
package com.jalvomex.editor.slideshow.songs.record.album.ui.videoedit.videotimelineviewcontroller.timelineviewcontroller.timelinemainvc

import androidx.compose.foundation.lazy.grid.GridItemSpan
import androidx.compose.foundation.lazy.grid.LazyGridItemSpanScope

class ItemsSpanAt(
    private val span: Function2<LazyGridItemSpanScope, FxEffectItem, GridItemSpan>,
    private val items: List<FxEffectItem>
) : Function2<LazyGridItemSpanScope, Int, GridItemSpan> {
    /**
     * The scope is passed on, so span can use maxLineSpan.
     */
    override fun invoke(scope: LazyGridItemSpanScope, index: Int): GridItemSpan {
        return span.invoke(scope, this.items[index])
    }
}
