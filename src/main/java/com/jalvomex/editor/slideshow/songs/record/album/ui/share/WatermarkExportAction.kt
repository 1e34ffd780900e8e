/*
 * Names three follow-up targets: saving to the gallery, or sharing to Instagram or Facebook.
 */
package com.jalvomex.editor.slideshow.songs.record.album.ui.share

/**
 * 水印处理后的操作类型
 */
enum class WatermarkExportAction {
    SAVE_TO_GALLERY,
    SHARE_TO_INSTAGRAM,
    SHARE_TO_FACEBOOK
}
