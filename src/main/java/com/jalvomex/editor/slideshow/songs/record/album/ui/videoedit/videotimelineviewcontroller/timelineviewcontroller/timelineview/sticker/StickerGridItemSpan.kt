/*
 * Adapts a span function that takes scope, index and item into the scope-and-index form a lazy
 * grid asks for, fetching the item from the list.
 */
package com.jalvomex.editor.slideshow.songs.record.album.ui.videoedit.videotimelineviewcontroller.timelineviewcontroller.timelineview.sticker

import androidx.compose.foundation.lazy.grid.GridItemSpan

class StickerGridItemSpan(
    private val span: (androidx.compose.foundation.lazy.grid.LazyGridItemSpanScope, Int, StickerPickerItem) -> GridItemSpan,
    private val items: List<StickerPickerItem>
) : (androidx.compose.foundation.lazy.grid.LazyGridItemSpanScope, Int) -> GridItemSpan {
    /**
     * An index outside the list throws from the lookup before the span function runs.
     */
    override fun invoke(
        scope: androidx.compose.foundation.lazy.grid.LazyGridItemSpanScope,
        index: Int
    ): GridItemSpan = span(scope, index, items[index])
}
