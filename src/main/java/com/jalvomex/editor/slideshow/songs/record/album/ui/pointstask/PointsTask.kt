package com.jalvomex.editor.slideshow.songs.record.album.ui.pointstask

// ===== Domain Models =====

/**
 * Points Task Model
 */
data class PointsTask(
    val id: Int,
    val titleResId: Int,
    val taskLink: String,
    val points: Int,
    val status: PointsTaskStatus,
    val iconName: String?
)
