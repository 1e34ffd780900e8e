/*
 * Holds the two first-level canvas tabs, and only these two values exist.
 */
package com.jalvomex.editor.slideshow.songs.record.album.ui.videoedit.videotimelineviewcontroller.timelineviewcontroller.timelinemainvc

// ===== 一级 Tab =====
enum class CanvasTab {
    BACKGROUND,   // 画布背景
    RATIO         // 画布比例
}
