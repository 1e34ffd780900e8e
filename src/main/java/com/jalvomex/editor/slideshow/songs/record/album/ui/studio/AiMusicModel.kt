/*
 * Holds one AI music entry as an immutable, serializable value.
 */
package com.jalvomex.editor.slideshow.songs.record.album.ui.studio

import java.io.Serializable

/**
 * Only id is required; every other field has a default, with status SUCCESS and duration "00:00".
 */
data class AiMusicModel(
    val id: String,
    val title: String = "",
    val coverUrl: String = "",
    val duration: String = "00:00",
    val durationSeconds: Float = 0f,
    val audioPath: String = "",
    val status: AiMusicStatus = AiMusicStatus.SUCCESS,
    val isNew: Boolean = false,
) : Serializable
