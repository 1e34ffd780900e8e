package com.jalvomex.editor.slideshow.songs.record.album.ui.common

/**
 * Points Drawer 任务条目状态
 */
enum class PointsTaskState {
    /**
     * No points are waiting to be claimed.
     */
    NORMAL,
    /**
     * Points can be claimed.
     */
    HAS_REWARD,  // 可领取积分
}
