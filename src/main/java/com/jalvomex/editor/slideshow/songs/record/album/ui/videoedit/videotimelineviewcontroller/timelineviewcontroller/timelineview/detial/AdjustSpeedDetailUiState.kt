package com.jalvomex.editor.slideshow.songs.record.album.ui.videoedit.videotimelineviewcontroller.timelineviewcontroller.timelineview.detial

/**
 * 变速详情页 UI 状态
 *
 *   totalDuration  — 视频总时长（秒）
 *   speedNodes     — 变速节点列表，每个节点有 startTime/endTime（秒）
 *   perSecondDp    — 每秒像素（时轴缩放）
 */
data class AdjustSpeedDetailUiState(
    val speedNodes: List<SpeedNode> = emptyList(),
    val isPlaying: Boolean = false,
    val currentTimeSec: Float = 0f,
    val scrollToSec: Float? = null,
    val totalDuration: Float = 0f,
    // ── 缩放 / 时轴位置 ──
    val perSecondDp: Float = DEFAULT_PER_SECOND_DP,
    // ── 按钮状态 ──
    val canAdd: Boolean = false,
    val canUndo: Boolean = false,
    val canRedo: Boolean = false,
    val isDirty: Boolean = false,

    // ── 裁切 / 速度 ──
    val leftTrimSec: Float = 0f,
    val rightTrimSec: Float = 0f,
    val selectedSpeed: Float = 1f
)
