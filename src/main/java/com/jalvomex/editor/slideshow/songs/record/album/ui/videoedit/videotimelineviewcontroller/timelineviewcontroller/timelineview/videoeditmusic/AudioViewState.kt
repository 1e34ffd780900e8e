/*
 * Holds the recording flag, the added voice paths and the mic-permission dialog flag; the defaults
 * describe an idle state with nothing added.
 */
package com.jalvomex.editor.slideshow.songs.record.album.ui.videoedit.videotimelineviewcontroller.timelineviewcontroller.timelineview.videoeditmusic

data class AudioViewState(
    val isRecording: Boolean = false,
    val addedVoicePaths: List<String> = emptyList(),
    val showMicPermissionDialog: Boolean = false
)
