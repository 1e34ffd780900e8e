/*
 * Saves frameLastImage through saveBitmapToTempFile with a millisecond-timestamped name and
 * returns its result.
 */
package com.jalvomex.editor.slideshow.songs.record.album.ui.magicfx.upload

internal suspend fun MagicFxUploadViewModel.saveFrameLastImage(
    state: MagicFxUploadUiState
): String = saveBitmapToTempFile(state.frameLastImage, "frame_last_${System.currentTimeMillis()}.jpg")
