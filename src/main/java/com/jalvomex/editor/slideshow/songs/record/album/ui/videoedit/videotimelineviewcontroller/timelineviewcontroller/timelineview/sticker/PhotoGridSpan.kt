/*
 * Turns a per-photo span function into the index-based span lambda a lazy grid expects, fetching
 * the photo from items.
 */
package com.jalvomex.editor.slideshow.songs.record.album.ui.videoedit.videotimelineviewcontroller.timelineviewcontroller.timelineview.sticker

import androidx.compose.foundation.lazy.grid.GridItemSpan
import androidx.compose.foundation.lazy.grid.LazyGridItemSpanScope

class PhotoGridSpan(
    private val span: LazyGridItemSpanScope.(item: PhotoItem) -> GridItemSpan,
    private val items: List<PhotoItem>,
) : LazyGridItemSpanScope.(Int) -> GridItemSpan {

    /**
     * Calls span with the given scope as receiver.
     */
    override fun invoke(scope: LazyGridItemSpanScope, index: Int): GridItemSpan =
        scope.span(items[index])
}
