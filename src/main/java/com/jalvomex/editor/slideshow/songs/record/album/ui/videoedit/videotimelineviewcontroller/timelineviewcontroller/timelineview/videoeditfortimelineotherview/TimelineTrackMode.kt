package com.jalvomex.editor.slideshow.songs.record.album.ui.videoedit.videotimelineviewcontroller.timelineviewcontroller.timelineview.videoeditfortimelineotherview

/** The timeline layouts. */
enum class TimelineTrackMode { VIDEO_EDIT, VIDEO_TRACK_EDIT, MUSIC, STICKER, OVERLAY, MOSAIC, FX_EFFECT, DRAWING }
