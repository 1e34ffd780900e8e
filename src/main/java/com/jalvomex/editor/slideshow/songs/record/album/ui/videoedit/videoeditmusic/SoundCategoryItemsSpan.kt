/*
 * Adapts a category-based span lambda to index-based calls: each call reads items[index] and
 * passes it, along with the given span scope, to span.
 */
package com.jalvomex.editor.slideshow.songs.record.album.ui.videoedit.videoeditmusic

import androidx.compose.foundation.lazy.grid.GridItemSpan
import androidx.compose.foundation.lazy.grid.LazyGridItemSpanScope

internal class SoundCategoryItemsSpan(
    val items: List<SoundCategory>,
    val span: (LazyGridItemSpanScope, SoundCategory) -> GridItemSpan
) : Function2<LazyGridItemSpanScope, Int, GridItemSpan> {
    override fun invoke(
        scope: LazyGridItemSpanScope,
        index: Int
    ): GridItemSpan = span.invoke(scope, items[index])
}
