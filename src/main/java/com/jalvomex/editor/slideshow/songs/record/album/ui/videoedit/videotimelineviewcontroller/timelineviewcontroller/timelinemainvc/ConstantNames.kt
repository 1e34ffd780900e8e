package com.jalvomex.editor.slideshow.songs.record.album.ui.videoedit.videotimelineviewcontroller.timelineviewcontroller.timelinemainvc

// lowerCamel names under which the screens read the constants declared in UpperCamel (a separate file,
// so that the JVM getters of e.g. editBgColor and EditBgColor land in different classes)
val editToolSelectedColor = EditToolSelectedColor
val editBgColor = EditBgColor
val l1ToolbarHeight = L1ToolbarHeight
val panelBgColor = PanelBgColor
val navBarHeight = NavBarHeight
val editBarColor = EditBarColor
val editToolTextColor = EditToolTextColor
val sliderInactiveColor = SliderInactiveColor
val sliderThumbColor = SliderThumbColor
val sliderActiveColor = SliderActiveColor
val timelineAreaHeight = TimelineAreaHeight
val toolIconSize = ToolIconSize
val toolIconImgSize = ToolIconImgSize
val exportBtnColor = ExportBtnColor
val localCoverTextEffects = LocalCoverTextEffects
val l1IconSize = ToolIconImgSize
