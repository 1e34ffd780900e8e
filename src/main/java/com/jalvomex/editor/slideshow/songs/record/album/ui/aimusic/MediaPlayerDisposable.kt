package com.jalvomex.editor.slideshow.songs.record.album.ui.aimusic

import android.media.MediaPlayer
import androidx.compose.runtime.DisposableEffectResult

/** Releases the player when the effect leaves the composition. */
class MediaPlayerDisposable(
    private val mediaPlayer: MediaPlayer?
) : DisposableEffectResult {
    /**
     * A null player makes this a no-op. After release the player cannot be reused.
     */
    override fun dispose() {
        mediaPlayer?.release()
    }
}
