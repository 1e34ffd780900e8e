/*
 * Decodes and shrinks bitmaps for the AI requests. Its two decoders throw IllegalArgumentException
 * instead of returning null; of its two scalers, one fits a box and one scales by factors.
 */
package com.sysalor.aiservice.util

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri

object BitmapUtil {
    /** Decodes a file path or a content/file Uri string. */
    @JvmStatic
    fun decodeFile(context: Context, path: String): Bitmap {
        // Only these scheme prefixes go through the content resolver; any other string is read as
        // a plain path.
        val bitmap = if (path.startsWith("content:") || path.startsWith("file:")) {
            context.contentResolver.openInputStream(Uri.parse(path))?.use { BitmapFactory.decodeStream(it) }
        } else {
            BitmapFactory.decodeFile(path)
        }
        return bitmap ?: throw IllegalArgumentException("cannot decode $path")
    }

    /** Decodes a file sampled down so that it fits within maxWidth x maxHeight. */
    @JvmStatic
    fun decodePath(path: String, maxWidth: Int, maxHeight: Int): Bitmap {
        val bounds = BitmapFactory.Options().apply { inJustDecodeBounds = true }
        BitmapFactory.decodeFile(path, bounds)
        var sample = 1
        // The sample doubles while either side would still reach its limit; e.g. 4000x3000 into
        // 1000x1000 stops at 4 (1000x750), and scaleBitmap then changes nothing.
        while (bounds.outWidth / (sample * 2) >= maxWidth || bounds.outHeight / (sample * 2) >= maxHeight) sample *= 2
        val bitmap = BitmapFactory.decodeFile(path, BitmapFactory.Options().apply { inSampleSize = sample })
            ?: throw IllegalArgumentException("cannot decode $path")
        return scaleBitmap(bitmap, maxWidth, maxHeight)
    }

    /** Scales down (keeping the aspect ratio) to fit within maxWidth x maxHeight; smaller bitmaps are returned as they are. */
    @JvmStatic
    fun scaleBitmap(bitmap: Bitmap, maxWidth: Int, maxHeight: Int): Bitmap {
        // The smaller ratio wins so both sides fit; e.g. 2000x1000 into 1000x1000 uses 0.5 and
        // gives 1000x500.
        val scale = minOf(maxWidth.toFloat() / bitmap.width, maxHeight.toFloat() / bitmap.height)
        // The same object comes back when no shrinking is needed; this scaler never enlarges.
        if (scale >= 1f) return bitmap
        return Bitmap.createScaledBitmap(bitmap, maxOf(1, (bitmap.width * scale).toInt()), maxOf(1, (bitmap.height * scale).toInt()), true)
    }

    /** Scales by the given factors. */
    @JvmStatic
    fun scaleBitmap(bitmap: Bitmap, scaleX: Float, scaleY: Float): Bitmap =
        Bitmap.createScaledBitmap(bitmap, maxOf(1, (bitmap.width * scaleX).toInt()), maxOf(1, (bitmap.height * scaleY).toInt()), true)
}
