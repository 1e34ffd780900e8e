/*
 * Stores a new title for the AI music entry with the given id.
 */
package com.jalvomex.editor.slideshow.songs.record.album.ui.studio

suspend fun StudioViewModel.updateAiMusicTitle(musicId: Long, newTitle: String) {
    db.aiMusicDao().updateTitle(musicId, newTitle)
}
