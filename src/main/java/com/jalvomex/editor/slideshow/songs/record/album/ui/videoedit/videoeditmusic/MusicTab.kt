package com.jalvomex.editor.slideshow.songs.record.album.ui.videoedit.videoeditmusic

/**
 * Tab: MUSIC / SOUND
 */
enum class MusicTab { MUSIC, SOUND }
