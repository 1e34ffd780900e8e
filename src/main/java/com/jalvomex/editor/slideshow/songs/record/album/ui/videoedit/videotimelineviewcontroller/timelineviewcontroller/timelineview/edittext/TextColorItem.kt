/*
 * Pairs an integer id with a Compose Color; equality compares both.
 */
package com.jalvomex.editor.slideshow.songs.record.album.ui.videoedit.videotimelineviewcontroller.timelineviewcontroller.timelineview.edittext

import androidx.compose.ui.graphics.Color

data class TextColorItem(val id: Int, val color: Color)
