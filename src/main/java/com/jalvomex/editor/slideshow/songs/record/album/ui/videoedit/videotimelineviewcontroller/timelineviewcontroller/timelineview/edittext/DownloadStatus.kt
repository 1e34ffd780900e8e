/*
 * Lists four download states, whose ordinals run 0 to 3 in declared order.
 */
package com.jalvomex.editor.slideshow.songs.record.album.ui.videoedit.videotimelineviewcontroller.timelineviewcontroller.timelineview.edittext

enum class DownloadStatus {
    NEED_DOWNLOAD,
    DOWNLOADING,
    DOWNLOADED,
    NEED_UPDATE
}
