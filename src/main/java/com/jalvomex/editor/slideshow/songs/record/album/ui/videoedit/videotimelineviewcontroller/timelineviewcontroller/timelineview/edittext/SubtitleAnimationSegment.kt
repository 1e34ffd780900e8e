/*
 * Lists three subtitle animation segments, whose ordinals run from IN at 0 to OUT at 2.
 */
package com.jalvomex.editor.slideshow.songs.record.album.ui.videoedit.videotimelineviewcontroller.timelineviewcontroller.timelineview.edittext

enum class SubtitleAnimationSegment {
    IN, LOOP, OUT
}
