/*
 * Turns an item-based span function into an index-based one, so a grid span callback given a
 * position sizes that position's item.
 */
package com.jalvomex.editor.slideshow.songs.record.album.ui.videoedit.albumview

import androidx.compose.foundation.lazy.grid.GridItemSpan
import androidx.compose.foundation.lazy.grid.LazyGridItemSpanScope

/**
 * 网格列表的水平占比 span 函数转换器。
 */
class AlbumContentSpanOf(
    private val span: (LazyGridItemSpanScope, VideoItem) -> GridItemSpan,
    private val items: List<VideoItem>,
) : Function2<LazyGridItemSpanScope, Int, GridItemSpan> {

    override fun invoke(
        grid: LazyGridItemSpanScope,
        index: Int,
    ): GridItemSpan {
        // An index outside items throws IndexOutOfBoundsException from the list lookup.
        return span(grid, items[index])
    }
}
