package com.jalvomex.editor.slideshow.songs.record.album.ui.studio

import java.util.Date

/**
 * Data class for timeline item
 */
data class TimelineEditStudioItem(
    val id: String,
    val title: String,
    val duration: String,
    val saveDate: Date,
    val updateDate: Date,
    val thumbnailPath: String?,
    val type: TimelineEditStudioType,
    val draftPath: String? = null,
    val assetUrl: String? = null
)
