/*
 * Callback object that places its fixed video into the shared preview state it was given.
 */
package com.jalvomex.editor.slideshow.songs.record.album.ui.videoedit.albumview

import androidx.compose.runtime.MutableState

private class ShowVideoPreview(
    private val video: VideoItem,
    private val previewVideo: MutableState<VideoItem?>
) : () -> Unit {
    override fun invoke() {
        previewVideo.value = video
    }
}
