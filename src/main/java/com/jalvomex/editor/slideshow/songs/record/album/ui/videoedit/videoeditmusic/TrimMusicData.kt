/*
 * Holds a track's name, file, cover, duration, trim points and waveform samples; both trim points
 * default to 0.
 */
package com.jalvomex.editor.slideshow.songs.record.album.ui.videoedit.videoeditmusic

data class TrimMusicData(
    val musicName: String,
    val coverUrl: String = "",
    val filePath: String,
    val duration: Float,
    val trimIn: Float = 0f,
    val trimOut: Float = 0f,
    val waveformData: List<Float> = emptyList()
)
