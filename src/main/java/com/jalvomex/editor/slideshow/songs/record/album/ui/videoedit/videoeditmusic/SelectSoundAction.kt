/*
 * Selects a sound: it finds the sound's file path, saves a history entry with that path, then
 * calls onSelectSound.
 */
package com.jalvomex.editor.slideshow.songs.record.album.ui.videoedit.videoeditmusic

import android.content.Context

private class SelectSoundAction(
    private val viewModel: SoundListViewModel,
    private val sound: SoundItem,
    private val context: Context,
    private val onSelectSound: (SoundItem) -> Unit,
) : () -> Unit {
    override fun invoke() {
        // The view model's stored local path is used first; otherwise the downloader's file for
        // this sound id is used.
        val path = viewModel.getLocalPath(sound.id)
            ?: MusicDownloader.getInstance()
                .getMusicFile(context, MusicDownloadTask(sound.id, sound.downloadUrl, "sound"))
                .absolutePath
        viewModel.saveHistoryForAdded(sound, path)
        onSelectSound(sound)
    }
}
