/*
 * Decodes the left image's file path into a nullable Bitmap.
 */
package com.jalvomex.editor.slideshow.songs.record.album.ui.magicfx.upload

import android.graphics.Bitmap

import com.jalvomex.editor.slideshow.songs.record.album.util.BitmapUtils

/** Decodes the left bitmap from [leftPath]. */
suspend fun decodeLeftBitmap(leftPath: String): Bitmap? {
    // Uses the same 2048 argument as the first and right decoders.
    return BitmapUtils.decodeSampled(leftPath, 2048)
}
