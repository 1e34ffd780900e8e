/*
 * Immutable snapshot of the bottom panel's settings: the element type shown, the volume, the fade,
 * audio, text style, repeat, cut and copy toggles, and the open sub-panel mode.
 */
package com.jalvomex.editor.slideshow.songs.record.album.ui.videoedit.videotimelineviewcontroller.timelineviewcontroller.timelineview.bottomsetview

/**
 * Every field has a default, so BottomSetState() gives MUSIC type, volume 1f, audio, repeat, cut
 * and copy on, other toggles off, LEFT alignment, LTR direction and no active sub-panel.
 */
data class BottomSetState(
    val type: BottomSetType = BottomSetType.MUSIC,
    val volumeValue: Float = 1f,
    val fadeEnabled: Boolean = false,
    val audioSwitchOn: Boolean = true,
    val textBold: Boolean = false,
    val textItalic: Boolean = false,
    val textShadow: Boolean = false,
    val textAlignment: EditTextAlignmentType = EditTextAlignmentType.LEFT,
    val textDirection: EditTextScrollDirection = EditTextScrollDirection.LTR,
    val musicRepeatOn: Boolean = true,
    val cutEnabled: Boolean = true,
    val copyEnabled: Boolean = true,
    val fxReplaceSelected: Boolean = false,

    // Active sub-panel inside the bottom tools panel.
    val activePanelMode: BottomSetMode? = null
)
