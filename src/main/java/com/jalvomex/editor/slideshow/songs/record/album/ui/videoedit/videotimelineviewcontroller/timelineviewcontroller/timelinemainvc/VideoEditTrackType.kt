package com.jalvomex.editor.slideshow.songs.record.album.ui.videoedit.videotimelineviewcontroller.timelineviewcontroller.timelinemainvc

/** Timeline track a selection belongs to (only the main video track is selected by type). */
enum class VideoEditTrackType { Videos }
