package com.jalvomex.editor.slideshow.songs.record.album.ui.videoedit.videotimelineviewcontroller.timelineviewcontroller.timelineview.edittext

/**
 * Enum định nghĩa các type hiệu ứng animation cho phụ đề
 * Dùng để phân nhóm các hiệu ứng: CƠ BẢN và HÌNH TRÒN
 */
enum class SubtitleAnimationType {
    /**
     * valueOf() matches these exact names, so renaming a constant breaks lookups by the old
     * string.
     */
    BASIC,
    CIRCLE
}
