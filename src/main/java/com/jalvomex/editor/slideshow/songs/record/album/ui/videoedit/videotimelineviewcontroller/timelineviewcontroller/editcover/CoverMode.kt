/*
 * Declares two constant-free choices, VIDEO and PHOTO, with no attached data.
 */
package com.jalvomex.editor.slideshow.songs.record.album.ui.videoedit.videotimelineviewcontroller.timelineviewcontroller.editcover

enum class CoverMode {
    VIDEO,
    PHOTO
}
