/*
 * Holds one transition category: an id and the name shown in the category row.
 */
package com.jalvomex.editor.slideshow.songs.record.album.ui.videoedit.videotimelineviewcontroller.timelineviewcontroller.timelinemainvc

data class TransitionPanelCategory(
    val id: Int,
    val name: String
)
