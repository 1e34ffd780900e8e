/*
 * Appends up to three element entries to a JSON array, saving picked bitmaps to temp files or
 * falling back to sample URLs.
 */
package com.jalvomex.editor.slideshow.songs.record.album.ui.magicfx.upload

import org.json.JSONArray

internal suspend fun MagicFxUploadViewModel.putElementPaths(
    state: MagicFxUploadUiState,
    jsonArray: JSONArray
) {
    for (index in 0 until 3) {
        val localImage = state.elementImages.getOrNull(index)
        // An index with neither an image nor a URL adds nothing, so later entries shift down and
        // array positions need not match slot indices.
        val sampleUrl = state.elementSampleUrls.getOrNull(index).orEmpty()
        // A picked local image takes precedence over the sample URL
        if (localImage != null) {
            jsonArray.put(
                saveBitmapToTempFile(localImage, "element_${index}_${System.currentTimeMillis()}.jpg")
            )
        } else if (sampleUrl.isNotEmpty()) {
            jsonArray.put(sampleUrl)
        }
    }
}
