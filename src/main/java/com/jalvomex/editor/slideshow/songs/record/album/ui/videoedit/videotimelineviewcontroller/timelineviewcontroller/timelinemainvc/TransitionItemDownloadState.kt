package com.jalvomex.editor.slideshow.songs.record.album.ui.videoedit.videotimelineviewcontroller.timelineviewcontroller.timelinemainvc

/** Local UI state of a transition item's download. */
sealed class TransitionItemDownloadState {
    /** No download state. */
    object None : TransitionItemDownloadState()

    /** Download in progress. */
    data class Downloading(val progress: Float = 0f) : TransitionItemDownloadState()

    /** Download finished. */
    object Downloaded : TransitionItemDownloadState()
}
