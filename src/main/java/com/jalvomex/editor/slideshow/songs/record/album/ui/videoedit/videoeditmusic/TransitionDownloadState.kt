/*
 * Lists the three download states a transition can be in: none, downloading or downloaded.
 */
package com.jalvomex.editor.slideshow.songs.record.album.ui.videoedit.videoeditmusic

enum class TransitionDownloadState {
    None, Downloading, Downloaded
}
