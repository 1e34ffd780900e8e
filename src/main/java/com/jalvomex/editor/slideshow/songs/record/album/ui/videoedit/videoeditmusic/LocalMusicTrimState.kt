/*
 * Holds the trim and playback slider values for one track, identified by musicId; every value
 * defaults to zero.
 */
package com.jalvomex.editor.slideshow.songs.record.album.ui.videoedit.videoeditmusic

data class LocalMusicTrimState(
    val musicId: Long,
    val leftValue: Float = 0f,
    val rightValue: Float = 0f,
    val progressValue: Float = 0f,
    val maxValue: Float = 0f
)
