/*
 * Adapts a span function, written as an extension on LazyGridItemSpanScope, into the
 * scope-and-index form that the grid calls.
 */
package com.jalvomex.editor.slideshow.songs.record.album.ui.videoedit.videotimelineviewcontroller.timelineviewcontroller.timelineview.sticker

import androidx.compose.foundation.lazy.grid.GridItemSpan
import androidx.compose.foundation.lazy.grid.LazyGridItemSpanScope

import com.jalvomex.editor.slideshow.songs.record.album.ui.videoedit.videotimelineviewcontroller.timelineviewcontroller.timelineview.edittext.TextFontItem

class SubtitleFontSpanOf(
    private val span: LazyGridItemSpanScope.(TextFontItem) -> GridItemSpan,
    private val items: List<TextFontItem>
) : Function2<LazyGridItemSpanScope, Int, GridItemSpan> {
    override fun invoke(
        scope: LazyGridItemSpanScope,
        index: Int
    ): GridItemSpan {
        // The grid's scope becomes the receiver, so the span lambda can read that scope while
        // sizing items[index].
        return span.invoke(scope, items[index])
    }
}
