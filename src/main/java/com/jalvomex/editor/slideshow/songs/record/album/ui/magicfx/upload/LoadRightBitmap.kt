/*
 * Suspending load of the right image through loadBitmapFromUrl, returning null unchanged.
 */
package com.jalvomex.editor.slideshow.songs.record.album.ui.magicfx.upload

import android.graphics.Bitmap

internal suspend fun MagicFxUploadActivity.loadRightBitmap(
    rightPath: String
): Bitmap? = loadBitmapFromUrl(rightPath)
