/*
 * Renames a draft or exported timeline item: the stored record is updated on the IO dispatcher,
 * then the matching in-memory list entry is replaced.
 */
package com.jalvomex.editor.slideshow.songs.record.album.ui.studio

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun StudioViewModel.confirmRenameTimeline(item: TimelineEditStudioItem, newTitle: String) {
    when (item.type) {
        TimelineEditStudioType.DRAFT -> {
            withContext(Dispatchers.IO) {
                // Drafts are keyed by their path when set, otherwise by the item id.
                db.draftVideoDao().updateNameStr(item.draftPath ?: item.id, newTitle)
            }
            val d = _myDraftList.value.toMutableList()
            val i = d.indexOfFirst { it.id == item.id }
            // With no entry matching the id, the database is renamed but the list is left as is.
            if (i >= 0) { d[i] = d[i].copy(title = newTitle); _myDraftList.value = d; return }
        }
        TimelineEditStudioType.EXPORTED -> {
            withContext(Dispatchers.IO) {
                db.exportVideoDao().updateNameStr(item.assetUrl ?: item.id, newTitle)
            }
            val d = _myVideoList.value.toMutableList()
            val i = d.indexOfFirst { it.id == item.id }
            if (i >= 0) { d[i] = d[i].copy(title = newTitle); _myVideoList.value = d; return }
        }
    }
}
