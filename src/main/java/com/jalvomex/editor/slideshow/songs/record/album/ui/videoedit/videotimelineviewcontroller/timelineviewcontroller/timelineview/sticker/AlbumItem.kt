/*
 * Immutable album record: string id, display name, item count and nullable cover image URI.
 */
package com.jalvomex.editor.slideshow.songs.record.album.ui.videoedit.videotimelineviewcontroller.timelineviewcontroller.timelineview.sticker

import android.net.Uri

data class AlbumItem(
    val id: String,
    val name: String,
    val count: Int,
    val coverUri: Uri?
)
