/*
 * Deletes one timeline item from its table on the IO dispatcher, then drops it from the matching
 * in-memory list so the screen updates without reloading. Drafts and exported videos use different
 * keys and lists.
 */
package com.jalvomex.editor.slideshow.songs.record.album.ui.studio

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class DeleteTimelineItemAction(private val item: TimelineEditStudioItem, private val model: StudioViewModel) {
    suspend operator fun invoke() {
        when (item.type) {
            TimelineEditStudioType.DRAFT -> {
                // Falls back to the item id when no draft path is set; the local list is still
                // filtered by id.
                val key = item.draftPath ?: item.id
                withContext(Dispatchers.IO) {
                    model.db.draftVideoDao().deleteByDraftPath(key)
                }
                // A fresh list is built and reassigned so the state holder receives a new value.
                val current = model._myDraftList.value.toMutableList()
                current.removeIf { it.id == item.id }
                model._myDraftList.value = current
            }
            TimelineEditStudioType.EXPORTED -> {
                val key = item.assetUrl ?: item.id
                withContext(Dispatchers.IO) {
                    model.db.exportVideoDao().deleteByAssetUrl(key)
                }
                val current = model._myVideoList.value.toMutableList()
                current.removeIf { it.id == item.id }
                model._myVideoList.value = current
            }
        }
    }
}
