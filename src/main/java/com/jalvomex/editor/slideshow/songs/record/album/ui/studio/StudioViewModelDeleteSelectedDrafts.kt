/*
 * Deletes the selected drafts, one DAO call each, but only those present in the current draft
 * list.
 */
package com.jalvomex.editor.slideshow.songs.record.album.ui.studio

suspend fun StudioViewModel.deleteSelectedDrafts(selectedIds: Set<String>) {
    val drafts = _myDraftList.value.filter { it.id in selectedIds }
    // A draft with a null draftPath is deleted using its id as the path key instead.
    drafts.forEach { db.draftVideoDao().deleteByDraftPath(it.draftPath ?: it.id) }
}
