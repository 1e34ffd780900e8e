/*
 * Turns a function name string into a FunctionType, with OTHER as the fallback.
 */
package com.jalvomex.editor.slideshow.songs.record.album.ui.templatelist

enum class FunctionType {
    TEXT_TO_VIDEO,
    IMAGE_TO_VIDEO,
    VIDEO_FACE_SWAP,
    MAGIC_FX,
    OTHER;

    companion object {
        fun fromString(function: String): FunctionType {
            // Matching ignores case, so "TextToVideo" gives TEXT_TO_VIDEO; no string maps to
            // MAGIC_FX, and unknown names give OTHER.
            return when (function.lowercase()) {
                "texttovideo" -> TEXT_TO_VIDEO
                "imagetovideo" -> IMAGE_TO_VIDEO
                "videofaceswap" -> VIDEO_FACE_SWAP
                else -> OTHER
            }
        }
    }
}
