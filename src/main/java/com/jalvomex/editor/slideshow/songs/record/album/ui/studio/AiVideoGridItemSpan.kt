/*
 * Turns a per-video span rule into the index-based span function a staggered grid takes.
 */
package com.jalvomex.editor.slideshow.songs.record.album.ui.studio

import androidx.compose.foundation.lazy.staggeredgrid.StaggeredGridItemSpan

/**
 * 交错网格条目的跨度：按索引取出视频，再交给 [span] 计算。
 */
internal class AiVideoGridItemSpan(
    private val span: (AiVideoModel) -> StaggeredGridItemSpan,
    private val items: List<AiVideoModel>,
) : (Int) -> StaggeredGridItemSpan {
    /**
     * The video is looked up in the same list as the content, so the index must be valid for it.
     */
    override fun invoke(index: Int): StaggeredGridItemSpan = span(items[index])
}
