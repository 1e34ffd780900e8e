/*
 * Deletes the stored AI music entry by numeric id on the IO dispatcher; non-numeric ids do
 * nothing.
 */
package com.jalvomex.editor.slideshow.songs.record.album.ui.studio

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun StudioViewModel.deleteAiMusic(music: AiMusicModel) {
    val id = music.id.toLongOrNull() ?: return
    withContext(Dispatchers.IO) {
        db.aiMusicDao().deleteById(id)
    }
}
