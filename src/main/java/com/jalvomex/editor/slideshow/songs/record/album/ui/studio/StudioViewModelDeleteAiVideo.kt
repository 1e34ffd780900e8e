/*
 * Converts an AI video's string id to Long and then deletes its row on the IO dispatcher.
 */
package com.jalvomex.editor.slideshow.songs.record.album.ui.studio

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun StudioViewModel.deleteAiVideo(video: AiVideoModel) {
    // A non-numeric id returns early and deletes nothing.
    val id = video.id.toLongOrNull() ?: return
    withContext(Dispatchers.IO) {
        db.aiVideoDao().deleteById(id)
    }
}
