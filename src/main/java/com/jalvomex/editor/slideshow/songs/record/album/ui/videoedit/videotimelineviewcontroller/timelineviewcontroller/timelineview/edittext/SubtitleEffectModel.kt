package com.jalvomex.editor.slideshow.songs.record.album.ui.videoedit.videotimelineviewcontroller.timelineviewcontroller.timelineview.edittext

/**
 * Model đại diện cho một hiệu ứng phụ đề (subtitle effect)
 *
 * @property fxPath Đường dẫn đến file hiệu ứng
 * @property iconUrl URL icon preview
 * @property isVertical True nếu là hiệu ứng dành cho video dọc
 * @property isPro True nếu là hiệu ứng Pro
 * @property categoryId ID danh mục hiệu ứng
 */
data class SubtitleEffectModel(
    val fxPath: String,
    val iconUrl: String? = null,
    val isVertical: Boolean = false,
    val isPro: Boolean = false,
    val categoryId: Int? = null
)
