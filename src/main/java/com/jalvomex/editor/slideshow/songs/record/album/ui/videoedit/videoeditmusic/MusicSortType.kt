/*
 * Pairs each sort order with a fixed integer code held in apiValue.
 */
package com.jalvomex.editor.slideshow.songs.record.album.ui.videoedit.videoeditmusic

/**
 * 排序：1-Popular(热度), 2-Latest(最新)
 */
enum class MusicSortType(val apiValue: Int) {
    Popular(1),   // 热度
    Latest(2),    // 最新
}
