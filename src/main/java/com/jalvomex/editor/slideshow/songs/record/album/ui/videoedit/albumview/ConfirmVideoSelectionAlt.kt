/*
 * Wraps one video as a callback that hands a one-item URI list to onConfirm.
 */
package com.jalvomex.editor.slideshow.songs.record.album.ui.videoedit.albumview

import android.net.Uri

private class ConfirmVideoSelectionAlt(
    private val onConfirm: (List<Uri>) -> Unit,
    private val video: VideoItem
) : () -> Unit {
    override fun invoke() {
        onConfirm(listOf(video.uri))
    }
}
