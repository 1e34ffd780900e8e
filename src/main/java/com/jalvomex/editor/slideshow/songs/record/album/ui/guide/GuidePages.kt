/*
 * Holds a fixed, ordered list of three guide pages, each pairing a title string, description
 * string and raw video resource with its position. Callers read the page count or fetch one page
 * by index.
 */
package com.jalvomex.editor.slideshow.songs.record.album.ui.guide

import com.jalvomex.editor.slideshow.songs.record.album.R

/**
 * 引导页数据管理
 */
object GuidePages {
    /**
     * 获取所有引导页数据
     */
    val pages: List<GuidePageData> = listOf(
        GuidePageData(
            title = R.string.fp579,
            description = R.string.fp580,
            videoResId = R.raw.guide_page_1_video,
            pageIndex = 0
        ),
        GuidePageData(
            title = R.string.fp581,
            description = R.string.fp582,
            videoResId = R.raw.guide_page_2_video,
            pageIndex = 1
        ),
        GuidePageData(
            title = R.string.fp583,
            description = R.string.fp584,
            videoResId = R.raw.guide_page_3_video,
            pageIndex = 2
        )
    )

    /**
     * 获取总页数
     */
    fun getTotalPages(): Int = pages.size

    /**
     * 获取指定索引的页面数据
     */
    fun getPageData(index: Int): GuidePageData? {
        // Returns null instead of throwing for a negative index or one at or past the size, e.g.
        // index 3 of three pages.
        return pages.getOrNull(index)
    }
}
