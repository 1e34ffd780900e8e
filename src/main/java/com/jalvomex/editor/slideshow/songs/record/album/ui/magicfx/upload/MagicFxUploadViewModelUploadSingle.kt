/*
 * Saves a caller-supplied bitmap through saveBitmapToTempFile, naming it with an upload_single
 * prefix and a timestamp.
 */
package com.jalvomex.editor.slideshow.songs.record.album.ui.magicfx.upload

import android.graphics.Bitmap

internal suspend fun MagicFxUploadViewModel.saveUploadSingle(
    sourceBitmap: Bitmap
): String = saveBitmapToTempFile(sourceBitmap, "upload_single_${System.currentTimeMillis()}.jpg")
