/*
 * Callback that confirms a single video by passing a one-element list holding its URI.
 */
package com.jalvomex.editor.slideshow.songs.record.album.ui.videoedit.albumview

import android.net.Uri

private class ConfirmVideoSelection(
    private val onConfirm: (List<Uri>) -> Unit,
    private val video: VideoItem
) : () -> Unit {
    override fun invoke() {
        onConfirm(listOf(video.uri))
    }
}
