/*
 * Holds a picked media Uri and whether it is a video.
 */
package com.jalvomex.editor.slideshow.songs.record.album.ui.videoedit.albumview

import android.net.Uri

data class AlbumViewSheetResult(
    val uri: Uri,
    val isVideo: Boolean,
)
