/*
 * Passes the split time in seconds, unchanged, to the view model's seekTo.
 */
package com.jalvomex.editor.slideshow.songs.record.album.ui.videoedit.videotimelineviewcontroller.timelineviewcontroller.timelinemainvc

internal fun VideoEditViewModel.seekToSplitTime(timeSec: Float) = seekTo(timeSec)
