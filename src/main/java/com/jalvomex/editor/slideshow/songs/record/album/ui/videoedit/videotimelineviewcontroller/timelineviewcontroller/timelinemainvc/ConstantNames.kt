package com.jalvomex.editor.slideshow.songs.record.album.ui.videoedit.videotimelineviewcontroller.timelineviewcontroller.timelinemainvc

// lowerCamel names under which the screens read the constants declared in UpperCamel (a separate file,
// so that the JVM getters of e.g. editBgColor and EditBgColor land in different classes)
val editToolSelectedColor = EditToolSelectedColor
val editBgColor = EditBgColor
val l1ToolbarHeight = L1ToolbarHeight
val panelBgColor = PanelBgColor
val sliderInactiveColor = SliderInactiveColor
val timelineAreaHeight = TimelineAreaHeight
