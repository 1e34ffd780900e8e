/*
 * Holds an integer id and a name; equality compares both.
 */
package com.jalvomex.editor.slideshow.songs.record.album.ui.videoedit.videotimelineviewcontroller.timelineviewcontroller.timelineview.edittext

data class TextEffectCategory(val id: Int, val name: String)
