package com.jalvomex.editor.slideshow.songs.record.album.ui.videoedit.videotimelineviewcontroller.timelineviewcontroller.timelineview.videoeditfortimelineotherview

// lowerCamel name under which the timeline reads a constant declared in UpperCamel (a separate file,
// so that the JVM getters of timelineFrameWidthDp and TimelineFrameWidthDp land in different classes)
val timelineFrameWidthDp = TimelineFrameWidthDp.value
