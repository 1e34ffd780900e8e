package com.jalvomex.editor.slideshow.songs.record.album.ui.studio

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Marks the given [AiMusicModel] as viewed in the database and updates red point status.
 *
 * If the music ID cannot be parsed to a valid long value, no update is performed.
 *
 * @param viewModel The [StudioViewModel] which provides access to the database and red point logic.
 * @param music The [AiMusicModel] instance to be marked as viewed.
 */
suspend fun markAiMusicAsViewed(
    viewModel: StudioViewModel,
    music: AiMusicModel
) {
    // An id that isn't numeric or overflows Long returns early, so there is no write and no red
    // point refresh.
    val musicId = music.id.toLongOrNull() ?: return

    withContext(Dispatchers.IO) {
        viewModel.db.aiMusicDao().markAsViewed(musicId)
    }

    // This runs only after the write completes, so the check sees the viewed flag.
    viewModel.checkAndUpdateRedPoint()
}
