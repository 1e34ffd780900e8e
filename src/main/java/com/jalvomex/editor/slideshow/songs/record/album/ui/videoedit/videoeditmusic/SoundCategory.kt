/*
 * Plain value holder for one sound category with an icon link.
 */
package com.jalvomex.editor.slideshow.songs.record.album.ui.videoedit.videoeditmusic

data class SoundCategory(
    val id: Int,
    val name: String,
    val iconUrl: String,
    val desc: String = ""
)
