/*
 * Turns the first image's file path into a Bitmap through a shared sampled decode helper.
 */
package com.jalvomex.editor.slideshow.songs.record.album.ui.magicfx.upload

import android.graphics.Bitmap

import com.jalvomex.editor.slideshow.songs.record.album.util.BitmapUtils

/** Decodes the first bitmap from [firstPath]. */
suspend fun decodeFirstBitmap(firstPath: String): Bitmap? {
    // Null from the helper is returned unchanged.
    return BitmapUtils.decodeSampled(firstPath, 2048)
}
