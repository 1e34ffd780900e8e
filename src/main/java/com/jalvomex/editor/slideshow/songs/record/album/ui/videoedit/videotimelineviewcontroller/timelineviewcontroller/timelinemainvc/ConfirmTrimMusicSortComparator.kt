/*
 * Orders clips by indexPath's second element in ascending order. A clip with no indexPath counts
 * as Int.MAX_VALUE, so it sorts after all the others and ties with any clip whose second equals
 * Int.MAX_VALUE.
 */
package com.jalvomex.editor.slideshow.songs.record.album.ui.videoedit.videotimelineviewcontroller.timelineviewcontroller.timelinemainvc

import com.obsavel.libvideoeditorunity.YZPlayerClip

/**
 * 确认裁剪时的 clip 排序逻辑。
 * 按 indexPath 的 second 字段升序排列，没有 indexPath 的排在最后。
 */
class ConfirmTrimMusicSortComparator<T> : Comparator<YZPlayerClip> {
    override fun compare(o1: YZPlayerClip, o2: YZPlayerClip): Int {
        val sa = o1.indexPath?.second ?: Int.MAX_VALUE
        val sb = o2.indexPath?.second ?: Int.MAX_VALUE
        return compareValues(sa, sb)
    }
}
