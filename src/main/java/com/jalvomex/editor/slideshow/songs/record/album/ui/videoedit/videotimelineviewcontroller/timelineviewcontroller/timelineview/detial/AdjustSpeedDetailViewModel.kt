package com.jalvomex.editor.slideshow.songs.record.album.ui.videoedit.videotimelineviewcontroller.timelineviewcontroller.timelineview.detial

/** 默认每秒像素 */
const val DEFAULT_PER_SECOND_DP = 30f
/** 每秒最小像素 */
const val PER_SECOND_MIN_DP = 30f
/** 每秒最大像素 */
const val PER_SECOND_MAX_DP = 1800f

/** 节点拖动最小距离 (dp) */
private const val DRAG_MIN_DP = 4f

/**
 * Same tag as InitClipPlayerTask, so both log under one tag.
 */
private const val TAG = "AdjustSpeedVM"
