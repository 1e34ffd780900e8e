package com.jalvomex.editor.slideshow.songs.record.album.ui.pointstask

/**
 * UI state for tasks and points screen
 */
data class PointsTaskUiState(
    val isLoading: Boolean = true,
    val isRefreshing: Boolean = false,
    val taskSections: List<PointsTaskSection> = emptyList(),
    val pointsBalance: String = "0",
    val pointsValidityDays: Int = 30,
    val processingTaskId: Int? = null,
    val claimFailedMessage: String? = null,
    val showNotificationDialog: Boolean = false,
    val triggerShare: Boolean = false,
    val triggerReview: Boolean = false,
    val showSignInDialog: Boolean = false
)
