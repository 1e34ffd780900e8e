/*
 * Pairs a VideoItem with an instanceId, so selections of the same video still compare unequal.
 */
package com.jalvomex.editor.slideshow.songs.record.album.ui.videoedit.albumview

data class SelectedVideoItem(
    val instanceId: Long,
    val video: VideoItem
)
