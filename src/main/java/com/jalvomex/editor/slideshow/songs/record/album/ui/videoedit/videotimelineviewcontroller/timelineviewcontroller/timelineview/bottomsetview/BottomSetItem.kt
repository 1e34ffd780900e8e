/*
 * Immutable description of one bottom-panel entry: its mode, Int ids for its normal icon, selected
 * icon and title, and flags for selected, disabled and volume display.
 */
package com.jalvomex.editor.slideshow.songs.record.album.ui.videoedit.videotimelineviewcontroller.timelineviewcontroller.timelineview.bottomsetview

internal data class BottomSetItem(
    val mode: BottomSetMode,
    val iconRes: Int,
    val selectIconRes: Int,
    val titleRes: Int,
    val isSelected: Boolean = false,
    val isDisabled: Boolean = false,
    val showVolumeNumber: Boolean = false,
    val volumeText: String = ""
)
