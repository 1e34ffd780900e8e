/*
 * Derives, per request subclass, the numeric request type, generation type, style name and lyrics
 * string sent with a music generation request.
 */
package com.jalvomex.editor.slideshow.songs.record.album.ui.aimusic.model

sealed class AiMusicGenerateReqType {
    data class Instrumental(val songStyle: String): AiMusicGenerateReqType()
    data class LyricsMode(val songStyle: String, val lyricsStr: String): AiMusicGenerateReqType()

    /**
     * Instrumental gives 3; LyricsMode gives 1 for an empty style, else 2.
     */
    val requestType: Int
        get() = when(this) {
            is Instrumental -> 3
            is LyricsMode -> if (songStyle.isEmpty()) 1 else 2
        }

    val generateType: AiMusicGenerateType
        get() = when(this) {
            is Instrumental ->  AiMusicGenerateType.INSTRUMENTAL
            is LyricsMode -> AiMusicGenerateType.LYRICS_MODE
        }

    val styleName: String
        get() = when(this) {
            is Instrumental -> songStyle
            is LyricsMode -> songStyle
        }

    /**
     * Instrumental always sends the fixed tag instead of user lyrics.
     */
    val lyrics: String
        get() = when(this) {
            is Instrumental -> "[Instrumental]"
            is LyricsMode -> lyricsStr
        }
}
