/*
 * Suspending load of the left image through loadBitmapFromUrl, returning null unchanged.
 */
package com.jalvomex.editor.slideshow.songs.record.album.ui.magicfx.upload

import android.graphics.Bitmap

internal suspend fun MagicFxUploadActivity.loadLeftBitmap(
    leftPath: String
): Bitmap? = loadBitmapFromUrl(leftPath)
