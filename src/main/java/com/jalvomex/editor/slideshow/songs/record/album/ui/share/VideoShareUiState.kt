package com.jalvomex.editor.slideshow.songs.record.album.ui.share

/**
 * 分享页 UI 状态
 */
data class VideoShareUiState(
    val mediaType: ShareMediaType = ShareMediaType.VIDEO,
    // 视频属性
    val fileUrl: String = "",
    val videoWHRate: Float = 0f,
    // 上下文属性
    val comeInType: ShareComeInType = ShareComeInType.RESULT_PAGE,
    // 水印去除属性
    val isRemovedWatermarkSuccess: Boolean = false,
    val showWatermark: Boolean = true,
    val isVip: Boolean = false,
    // 报告卡片
    val showReportCard: Boolean = false,
    // 保存状态
    val isSaving: Boolean = false,
    val saveSuccess: Boolean = false,
    val error: String? = null,
    val isShared: Boolean = false,
    // 权限申请状态
    val showPermissionGuide: Boolean = false,
    val pendingPermissionAction: PermissionAction? = null,
    // 水印处理状态
    val isWatermarking: Boolean = false,
    val isExporting: Boolean = false,
    // 加载状态控制
    val showLoading: Boolean = false,
    // SDK 初始化状态
    val isSdkReady: Boolean = false,
    val isPlayPrepared: Boolean = false,
    val isPlaying: Boolean = true,
    val shouldDismiss: Boolean = false
)
