package com.jalvomex.editor.slideshow.songs.record.album.ui.videoedit.videotimelineviewcontroller.timelineviewcontroller.timelineview.detial

/** 变速节点 */
data class SpeedNode(
    val startTime: Float,
    val endTime: Float,
    val speedValue: Float,
    val perSecondDp: Float,
    val isSelect: Boolean
)
