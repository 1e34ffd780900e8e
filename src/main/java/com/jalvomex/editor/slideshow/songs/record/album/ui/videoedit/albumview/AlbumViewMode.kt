/*
 * Lists the five modes an album view screen can run in.
 */
package com.jalvomex.editor.slideshow.songs.record.album.ui.videoedit.albumview

enum class AlbumViewMode {
    VIDEO_EDITOR,
    PHOTO_ONLY,
    FRAME_SELECTION,
    VIDEO_ONLY,
    VIDEO_EXTRACT
}
