/*
 * Groups the voice-recording event handlers into one value; each defaults to a no-op, so callers
 * pass only the handlers they need.
 */
package com.jalvomex.editor.slideshow.songs.record.album.ui.videoedit.videotimelineviewcontroller.timelineviewcontroller.timelineview.videoeditmusic

data class AudioViewCallbacks(
    val onFinishRecord: (String) -> Unit = {},
    val onStartRecord: () -> Unit = {},
    val onConfirm: () -> Unit = {},
    val onCancelLastVoice: () -> Unit = {}
)
