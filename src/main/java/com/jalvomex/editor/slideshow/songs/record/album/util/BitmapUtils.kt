/*
 * Decodes image files to bounded bitmaps in three steps: it reads the bounds only, decodes at a
 * power-of-two sample, then scales exactly so the longer edge does not exceed the limit.
 */
package com.jalvomex.editor.slideshow.songs.record.album.util

import android.graphics.Bitmap
import android.graphics.BitmapFactory

object BitmapUtils {
    /** Decodes the file with a power-of-two sample size so that its longer edge is near maxDim; null if it can't be read. */
    fun decodeSampled(path: String, maxDim: Int): Bitmap? {
        val bounds = BitmapFactory.Options().apply { inJustDecodeBounds = true }
        BitmapFactory.decodeFile(path, bounds)
        if (bounds.outWidth <= 0 || bounds.outHeight <= 0) return null
        var sample = 1
        // The sample doubles while halving once more still leaves the longer edge at least maxDim;
        // e.g. 4000 px with maxDim 1000 stops at 4 (4000/8 = 500 < 1000), which decodes 1000 px.
        while (maxOf(bounds.outWidth, bounds.outHeight) / (sample * 2) >= maxDim) sample *= 2
        val bitmap = BitmapFactory.decodeFile(path, BitmapFactory.Options().apply { inSampleSize = sample }) ?: return null
        return scaleToMaxEdge(bitmap, maxDim)
    }

    /** The bitmap itself when its longer edge is within maxEdge, else a scaled copy with that longer edge. */
    fun scaleToMaxEdge(bmp: Bitmap, maxEdge: Int): Bitmap {
        val longer = maxOf(bmp.width, bmp.height)
        // A non-positive maxEdge also returns the bitmap unchanged, so no zero or negative size is
        // requested.
        if (longer <= maxEdge || maxEdge <= 0) return bmp
        val scale = maxEdge.toFloat() / longer
        // Each side is at least 1 px, so very thin images still give a valid bitmap.
        return Bitmap.createScaledBitmap(bmp, maxOf(1, (bmp.width * scale).toInt()), maxOf(1, (bmp.height * scale).toInt()), true)
    }
}
