package com.jalvomex.editor.slideshow.songs.record.album.ui.share

/**
 * 分享的媒体类型。
 *
 * - [VIDEO]  分享视频
 * - [IMAGE]  分享图片
 */
enum class ShareMediaType {
    /**
     * Sent by name. Any name other than IMAGE is read back as VIDEO.
     */
    VIDEO,
    IMAGE
}
