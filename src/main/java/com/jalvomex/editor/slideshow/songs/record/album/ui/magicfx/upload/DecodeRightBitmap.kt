/*
 * Decodes the right image's file path into a nullable Bitmap, like the left decoder.
 */
package com.jalvomex.editor.slideshow.songs.record.album.ui.magicfx.upload

import android.graphics.Bitmap

import com.jalvomex.editor.slideshow.songs.record.album.util.BitmapUtils

/** Decodes the right bitmap from [rightPath]. */
suspend fun decodeRightBitmap(rightPath: String): Bitmap? {
    // Null from the helper is returned unchanged.
    return BitmapUtils.decodeSampled(rightPath, 2048)
}
