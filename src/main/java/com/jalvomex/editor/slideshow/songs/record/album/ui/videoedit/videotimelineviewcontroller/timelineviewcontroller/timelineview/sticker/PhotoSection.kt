/*
 * Groups a list of photos under one date heading string.
 */
package com.jalvomex.editor.slideshow.songs.record.album.ui.videoedit.videotimelineviewcontroller.timelineviewcontroller.timelineview.sticker

data class PhotoSection(
    val dateTitle: String,
    val photos: List<PhotoItem>
)
