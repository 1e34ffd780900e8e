/*
 * Lists the two modes a music generation request can use.
 */
package com.jalvomex.editor.slideshow.songs.record.album.ui.aimusic.model

enum class AiMusicGenerateType {
    INSTRUMENTAL, // 纯音乐模式
    LYRICS_MODE  //自定义歌词模式
}
