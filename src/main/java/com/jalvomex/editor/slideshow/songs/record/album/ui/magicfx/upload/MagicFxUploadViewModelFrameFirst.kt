/*
 * Saves the state's first-frame bitmap through saveBitmapToTempFile under a timestamped name and
 * returns its string.
 */
package com.jalvomex.editor.slideshow.songs.record.album.ui.magicfx.upload

internal suspend fun MagicFxUploadViewModel.saveFrameFirstImage(
    state: MagicFxUploadUiState
): String = saveBitmapToTempFile(state.frameFirstImage, "frame_first_${System.currentTimeMillis()}.jpg")
