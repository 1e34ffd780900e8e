/*
 * Immutable media record with an id, content URI, MIME type and added timestamp.
 */
package com.jalvomex.editor.slideshow.songs.record.album.ui.videoedit.videotimelineviewcontroller.timelineviewcontroller.timelineview.sticker

import android.net.Uri

data class PhotoItem(
    val id: Long,
    val uri: Uri,
    val mimeType: String,
    val dateAdded: Long
) {
    /**
     * The match ignores case, so "IMAGE/GIF" also counts as a GIF.
     */
    fun isGif() = mimeType.equals("image/gif", ignoreCase = true)
}
