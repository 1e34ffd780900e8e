/*
 * Holds a waveform's amplitudes as a read-only list of floats, compared by value.
 */
package com.jalvomex.editor.slideshow.songs.record.album.ui.videoedit.videoeditmusic

data class WaveformSampleData(
    val amplitudes: List<Float>
)
