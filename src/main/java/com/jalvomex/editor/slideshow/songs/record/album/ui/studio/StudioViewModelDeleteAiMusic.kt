/*
 * Deletes one AI music database row whose id equals pendingId, suspending the caller.
 */
package com.jalvomex.editor.slideshow.songs.record.album.ui.studio

suspend fun StudioViewModel.deleteAiMusic(pendingId: Long) = db.aiMusicDao().deleteById(pendingId)
