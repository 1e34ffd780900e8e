/*
 * Duplicates a saved draft by finding its row, copying the draft file beside the original under a
 * timestamp-prefixed name, inserting a row for the copy and refreshing the timeline.
 */
package com.jalvomex.editor.slideshow.songs.record.album.ui.studio

import android.app.Application

import com.jalvomex.editor.slideshow.songs.record.album.R
import com.jalvomex.editor.slideshow.songs.record.album.data.db.DraftVideoEntity

import java.io.File

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class DuplicateDraftVideoAction(private val item: TimelineEditStudioItem, private val model: StudioViewModel) {
    suspend operator fun invoke() {
        val key = item.draftPath ?: item.id
        // Returns silently when no row matches the key.
        val entity: DraftVideoEntity = withContext(Dispatchers.IO) { model.db.draftVideoDao().findByDraftPath(key) } ?: return
        val source = File(entity.draftPath)
        if (!source.exists()) return
        val newName = "${System.currentTimeMillis()}_${source.name}"
        val copyFile = File(source.parentFile, newName)
        withContext(Dispatchers.IO) {
            // copyTo without overwrite throws if the target already exists, so the insert below
            // would not run.
            source.copyTo(copyFile)
            val copySuffix = " " + model.getApplication<Application>().getString(R.string.copy)
            // An empty name yields just the suffix; otherwise "Trip" becomes "Trip", a space, then
            // the copy string.
            val newNameStr = if (entity.nameStr.isNotEmpty()) entity.nameStr + copySuffix else copySuffix
            model.db.draftVideoDao().insert(entity.copy(id = 0, draftPath = copyFile.absolutePath, nameStr = newNameStr, saveTime = System.currentTimeMillis()))
        }
        model.refreshTimelineData()
    }
}
