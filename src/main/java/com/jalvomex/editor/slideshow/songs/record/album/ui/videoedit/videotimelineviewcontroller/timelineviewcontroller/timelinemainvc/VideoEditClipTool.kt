/*
 * Lists the clip tools as plain constants, carrying no labels, icons or other data.
 */
package com.jalvomex.editor.slideshow.songs.record.album.ui.videoedit.videotimelineviewcontroller.timelineviewcontroller.timelinemainvc

enum class VideoEditClipTool {
    TRIM, SPLIT, SPEED, REVERSE, ROTATE, OVERTURN, COPY, DELETE,
    DURATION, SORTING, IMAGE_ANIMATION, VOLUME, FADE
}
