package com.jalvomex.editor.slideshow.songs.record.album.ui.share

/**
 * 分享功能入口类型。
 *
 * - [RESULT_PAGE]  从结果页进入
 * - [STUDIO]       从工作区导出进入
 */
enum class ShareComeInType {
    /**
     * Sent by name. An unknown name is read back as RESULT_PAGE.
     */
    RESULT_PAGE,
    STUDIO
}
