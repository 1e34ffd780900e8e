/*
 * Saves imageToVideoImage through saveBitmapToTempFile under an itv-prefixed, millisecond-stamped
 * file name.
 */
package com.jalvomex.editor.slideshow.songs.record.album.ui.magicfx.upload

internal suspend fun MagicFxUploadViewModel.saveImageToVideoImage(
    state: MagicFxUploadUiState
): String = saveBitmapToTempFile(state.imageToVideoImage, "itv_${System.currentTimeMillis()}.jpg")
