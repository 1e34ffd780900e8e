package com.jalvomex.editor.slideshow.songs.record.album.ui.studio

import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Marks the video as viewed in the database, then re-evaluates the Studio red dot.
 */
fun StudioViewModel.markAiVideoAsViewed(video: AiVideoModel) {
    viewModelScope.launch {
        // A non-numeric id returns early, so neither the database nor the red dot is touched.
        val id = video.id.toLongOrNull() ?: return@launch
        withContext(Dispatchers.IO) {
            db.aiVideoDao().markAsViewed(id)
        }
        // Runs only after the IO write completes, so the re-check sees the viewed row.
        checkAndUpdateRedPoint()
    }
}
