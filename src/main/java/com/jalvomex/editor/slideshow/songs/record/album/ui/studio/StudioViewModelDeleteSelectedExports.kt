/*
 * Deletes the selected exports, one DAO call each, but only those present in the current video
 * list.
 */
package com.jalvomex.editor.slideshow.songs.record.album.ui.studio

suspend fun StudioViewModel.deleteSelectedExports(selectedIds: Set<String>) {
    val videos = _myVideoList.value.filter { it.id in selectedIds }
    // A video with a null assetUrl is deleted using its id as the URL key instead.
    videos.forEach { db.exportVideoDao().deleteByAssetUrl(it.assetUrl ?: it.id) }
}
