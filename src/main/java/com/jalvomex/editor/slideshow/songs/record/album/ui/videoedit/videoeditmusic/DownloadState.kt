/*
 * Holds a download as one of four states, each carrying only the data that state needs.
 */
package com.jalvomex.editor.slideshow.songs.record.album.ui.videoedit.videoeditmusic

/**
 * 下载状态管理
 */
sealed class DownloadState {
    object Idle : DownloadState()
    data class Downloading(val progress: Float) : DownloadState()
    data class Success(val localPath: String) : DownloadState()
    data class Failed(val reason: String) : DownloadState()
}
