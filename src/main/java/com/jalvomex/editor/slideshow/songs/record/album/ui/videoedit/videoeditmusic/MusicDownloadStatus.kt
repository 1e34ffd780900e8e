package com.jalvomex.editor.slideshow.songs.record.album.ui.videoedit.videoeditmusic

// 音乐下载状态
enum class MusicDownloadStatus {
    /**
     * Declaration order fixes ordinals, so reordering changes ordinal and compareTo results.
     */
    NotDownloaded,  // 未下载
    Downloading,    // 下载中
    Downloaded      // 已下载
}
