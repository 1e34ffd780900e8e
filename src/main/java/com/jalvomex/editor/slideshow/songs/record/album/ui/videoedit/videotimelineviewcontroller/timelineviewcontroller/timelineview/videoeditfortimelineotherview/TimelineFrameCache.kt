package com.jalvomex.editor.slideshow.songs.record.album.ui.videoedit.videotimelineviewcontroller.timelineviewcontroller.timelineview.videoeditfortimelineotherview

import android.graphics.Bitmap
import android.util.LruCache

import androidx.compose.ui.graphics.ImageBitmap
import androidx.compose.ui.graphics.asImageBitmap

/**
 * LRU 缓存，用于存储时间轴帧缩略图 [ImageBitmap]。
 *
 * Cache key format: "{clipFilePath}:{quantizedTimeUs}"
 * Time is quantized to 100 ms buckets.
 *
 * Cache size is set to 1/8 of the maximum heap, capped at 64 MB.
 */
object TimelineFrameCache {

  /**
   * The limit is in bytes because sizeOf returns byteCount. A 256 MB heap gives 32 MB, and a 1 GB
   * heap is capped to 64 MB.
   */
  private val cacheSize: Int =
    (Runtime.getRuntime().maxMemory() / 8).coerceAtMost(64L * 1024 * 1024).toInt() // hard cap at 64 MB

  private val bitmapCache = object : LruCache<String, Bitmap>(cacheSize) {
    override fun sizeOf(key: String, value: Bitmap): Int = value.byteCount
  }

  /** Quantize to the nearest 100 ms interval. */
  private fun quantize(timeUs: Long): Long =
    ((timeUs + 50_000L) / 100_000L) * 100_000L

  fun get(filePath: String, timeUs: Long): ImageBitmap? {
    // Times in the same 100 ms bucket share one entry. 1,249,999 µs rounds to 1,200,000 µs and
    // 1,250,000 µs rounds to 1,300,000 µs.
    val bmp = bitmapCache.get("$filePath:${quantize(timeUs)}") ?: return null
    return bmp.asImageBitmap()
  }

  fun put(filePath: String, timeUs: Long, bitmap: Bitmap) {
    bitmapCache.put("$filePath:${quantize(timeUs)}", bitmap)
  }

  /** Remove all cached frames for a specific clip file. */
  fun evictFile(filePath: String) {
    // LruCache does not support per-key removal by prefix; iterate snapshot and remove.
    val snapshot = bitmapCache.snapshot()
    // The trailing colon keeps "a.mp4" from matching "a.mp4x". Keys come from a snapshot, so
    // removals do not change the map being filtered.
    val keysToRemove = snapshot.keys.filter { it.startsWith("$filePath:") }
    keysToRemove.forEach { bitmapCache.remove(it) }
  }
}
