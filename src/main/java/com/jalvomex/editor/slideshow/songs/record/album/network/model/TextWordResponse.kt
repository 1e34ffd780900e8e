/*
 * One word of a transcribed utterance, with start and end times.
 */
package com.jalvomex.editor.slideshow.songs.record.album.network.model

data class TextWordResponse (
    val text: String = "",
    val start_time: Int = 0,
    val end_time: Int = 0,
)
