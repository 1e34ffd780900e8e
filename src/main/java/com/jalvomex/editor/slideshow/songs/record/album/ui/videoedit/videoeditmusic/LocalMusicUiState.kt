package com.jalvomex.editor.slideshow.songs.record.album.ui.videoedit.videoeditmusic

/**
 * Empty is its own state, yet a Success can still hold two empty lists.
 */
sealed class LocalMusicUiState {
    /** Loaded music: imported and device lists */
    internal data class Success(
        val importedMusic: List<LocalMusicBean>,
        val deviceMusic: List<LocalMusicBean>,
    ) : LocalMusicUiState()

    /** Permission denied */
    internal object PermissionDenied : LocalMusicUiState()

    /** Loading */
    internal object Loading : LocalMusicUiState()

    /** No music */
    internal object Empty : LocalMusicUiState()
}
