package com.jalvomex.editor.slideshow.songs.record.album.ui.videoedit.videotimelineviewcontroller.timelineviewcontroller.timelineview.videoeditfortimelineotherview

// lowerCamel names under which the screens read the constants declared in UpperCamel (a separate file,
// so that the JVM getters of e.g. editBgColor and EditBgColor land in different classes)
val timelineFrameWidthDp = TimelineFrameWidthDp.value
val sectionHeaderVolumeWidth = SectionHeaderVolumeWidth
val timelineRulerTextColor = TimelineRulerTextColor
val timelineRulerTickColor = TimelineRulerTickColor
val timelineBgColor = TimelineBgColor
val timelineAddBtnSize = TimelineAddBtnSize
