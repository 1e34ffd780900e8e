/*
 * Deletes the exported video row whose stored asset URL equals the given string.
 */
package com.jalvomex.editor.slideshow.songs.record.album.ui.studio

suspend fun StudioViewModel.deleteExportVideo(assetUrl: String) = db.exportVideoDao().deleteByAssetUrl(assetUrl)
