/*
 * One media entry and its bucket; isVideo defaults to true, so images must pass false.
 */
package com.jalvomex.editor.slideshow.songs.record.album.ui.videoedit.albumview

import android.net.Uri

data class VideoItem(
    val id: Long,
    val uri: Uri,
    val durationMs: Long,
    val bucketId: Long,
    val bucketName: String,
    val isVideo: Boolean = true
)
