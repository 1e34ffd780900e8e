/*
 * Holds one AI video entry as an immutable, serializable value.
 */
package com.jalvomex.editor.slideshow.songs.record.album.ui.studio

import java.io.Serializable

/**
 * Only id is required; status defaults to SUCCESS, duration text to "00:00" and videoWHRatio to
 * 1f.
 */
data class AiVideoModel(
    val id: String,
    val fxMaterialId: String = "",
    val thumbnailPath: String = "",
    val thumbnailUrl: String = "",
    val uploadImagePath: String = "",
    val uploadImagePaths: String = "",
    val duration: String = "00:00",
    val videoWHRatio: Float = 1f,
    val status: AiVideoStatus = AiVideoStatus.SUCCESS,
    val isNew: Boolean = false,
    val function: String = "",
) : Serializable
