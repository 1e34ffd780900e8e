package com.jalvomex.editor.slideshow.songs.record.album.ui.videoedit.videotimelineviewcontroller.timelineviewcontroller.timelineview.edittext

/**
 * 边框面板子Tab类型
 */
enum class TextBorderTabType { COLOR, WEIGHT }
