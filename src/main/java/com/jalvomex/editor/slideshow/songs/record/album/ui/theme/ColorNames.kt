package com.jalvomex.editor.slideshow.songs.record.album.ui.theme

// lowerCamel names under which the screens import the colours of Color.kt (a separate file, so that
// the getters of e.g. homeBgColor and HomeBgColor land in different JVM classes)
val speedThemeColor = SpeedThemeColor
