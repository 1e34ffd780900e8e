/*
 * Describes one thumbnail in the transition row: its id and name, where its material and icon come
 * from, whether it is the "none" entry and whether it is selected.
 */
package com.jalvomex.editor.slideshow.songs.record.album.ui.videoedit.videotimelineviewcontroller.timelineviewcontroller.timelinemainvc

data class TransitionPanelItem(
    val id: Int,
    val name: String,
    val materialPath: String? = null,
    val iconUrl: String = "",
    val downloadUrl: String = "",
    val isNone: Boolean = false,
    val versionCode: Int = 0,
    val hasBorder: Boolean = false,
    val iconResId: Int? = null,
    val iconFilePath: String? = null,
    val isSelected: Boolean = false
)
