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
    // 报告卡片
    val showReportCard: Boolean = false,
    // 保存状态
    val isSaving: Boolean = false,
    val saveSuccessEvent: Boolean = false,
    val errorMessage: String? = null,
    // 权限申请状态
    val needStoragePermission: Boolean = false,
    val pendingPermissionAction: PermissionAction? = null,
    // 水印处理状态
    val isExportingWatermark: Boolean = false,
    // 加载状态控制
    val showLoading: Boolean = false,
    // SDK 初始化状态
    val isSdkReady: Boolean = false,
    val isPlaying: Boolean = true,
    val shouldDismiss: Boolean = false
)
