/*
 * Immutable trim snapshot for one track keyed by musicId; floats default to zero.
 */
package com.jalvomex.editor.slideshow.songs.record.album.ui.videoedit.videoeditmusic

data class MusicTrimState(
    val musicId: Int,
    val leftValue: Float = 0f,
    val rightValue: Float = 0f,
    val progressValue: Float = 0f,
    val maxValue: Float = 0f
)
