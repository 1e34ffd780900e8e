package com.jalvomex.editor.slideshow.songs.record.album.ui.videoedit.videotimelineviewcontroller.timelineviewcontroller.timelineview.edittext

// lowerCamel names under which the screens read the constants declared in UpperCamel (a separate file,
// so that the JVM getters of e.g. editBgColor and EditBgColor land in different classes)
val playerColors = PlayerColors
