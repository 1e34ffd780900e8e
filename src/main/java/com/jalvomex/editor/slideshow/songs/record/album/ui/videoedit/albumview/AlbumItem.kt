/*
 * Immutable summary of one media album: identity, name, optional cover, media counts.
 */
package com.jalvomex.editor.slideshow.songs.record.album.ui.videoedit.albumview

import android.net.Uri

data class AlbumItem(
    val id: Long,
    val name: String,
    val coverUri: Uri?,
    val count: Int,
    val videoCount: Int = 0,
    val imageCount: Int = 0,
    val hasVideo: Boolean = true,
    val hasImage: Boolean = true
)
