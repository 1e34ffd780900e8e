/*
 * Handles a tap on a sound: a downloaded sound toggles its preview from the file path, and any
 * other sound starts downloading unless a download is already running.
 */
package com.jalvomex.editor.slideshow.songs.record.album.ui.videoedit.videoeditmusic

import android.content.Context

private class SoundTapAction(
    private val isDownloaded: Boolean,
    private val viewModel: SoundListViewModel,
    private val sound: SoundItem,
    private val context: Context,
    private val isDownloading: Boolean,
) : () -> Unit {
    override fun invoke() {
        if (isDownloaded) {
            // The view model's path is used first; otherwise the downloader's file for this sound
            // id is used.
            val path = viewModel.getLocalPath(sound.id)
                ?: MusicDownloader.getInstance()
                    .getMusicFile(
                        context,
                        MusicDownloadTask(sound.id, sound.downloadUrl, "sound")
                    )
                    .absolutePath
            viewModel.togglePreview(sound.id, path)
        } else if (!isDownloading) {
            viewModel.startDownload(sound)
        }
    }
}
