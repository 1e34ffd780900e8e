/*
 * Lists the AI function kinds and maps text names onto them without regard to case. Any name it
 * does not recognise falls back to IMAGE_TO_VIDEO.
 */
package com.jalvomex.editor.slideshow.songs.record.album.ui.magicfx.model

enum class AiFunctionType {
    FUSION,
    EFFECT,
    FRAME,
    ELEMENT,
    IMAGE_TO_VIDEO,
    TEXT_TO_VIDEO,
    VIDEO_FACE_SWAP;

    companion object {
        fun fromString(value: String): AiFunctionType {
            // For example, "TextToVideo" lowercases to "texttovideo" and gives TEXT_TO_VIDEO,
            // while "image" and "imagetovideo" give IMAGE_TO_VIDEO, the same result as the else
            // branch.
            return when (value.lowercase()) {
                "fusion" -> FUSION
                "effect" -> EFFECT
                "frame" -> FRAME
                "element" -> ELEMENT
                "image", "imagetovideo" -> IMAGE_TO_VIDEO
                "texttovideo", "text2video" -> TEXT_TO_VIDEO
                "videofaceswap" -> VIDEO_FACE_SWAP
                else -> IMAGE_TO_VIDEO
            }
        }
    }
}
