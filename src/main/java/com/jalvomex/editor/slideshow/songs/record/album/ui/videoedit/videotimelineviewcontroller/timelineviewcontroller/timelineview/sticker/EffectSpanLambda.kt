/*
 * Turns an item-based span function into the index-based form a lazy grid span needs. It looks up
 * the text-effect item at the index and forwards the span scope unchanged.
 */
package com.jalvomex.editor.slideshow.songs.record.album.ui.videoedit.videotimelineviewcontroller.timelineviewcontroller.timelineview.sticker

import androidx.compose.foundation.lazy.grid.GridItemSpan
import androidx.compose.foundation.lazy.grid.LazyGridItemSpanScope

import com.jalvomex.editor.slideshow.songs.record.album.ui.videoedit.videotimelineviewcontroller.timelineviewcontroller.timelineview.edittext.TextEffectItem

class EffectSpanLambda(
    private val span: (LazyGridItemSpanScope, TextEffectItem) -> GridItemSpan,
    private val items: List<TextEffectItem>
) : (LazyGridItemSpanScope, Int) -> GridItemSpan {
    /**
     * The scope is forwarded so the span function can use values such as maxLineSpan, for example
     * returning GridItemSpan(maxLineSpan) to fill a row.
     */
    override fun invoke(ctx: LazyGridItemSpanScope, index: Int): GridItemSpan =
        span(ctx, items[index])
}
