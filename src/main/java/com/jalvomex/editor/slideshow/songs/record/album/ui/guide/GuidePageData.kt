/*
 * Groups one guide page's title, description and video integer ids with its page index.
 */
package com.jalvomex.editor.slideshow.songs.record.album.ui.guide

data class GuidePageData(
    val title: Int,
    val description: Int,
    val videoResId: Int,
    val pageIndex: Int
)
