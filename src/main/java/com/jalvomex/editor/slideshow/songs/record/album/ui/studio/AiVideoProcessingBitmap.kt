/*
 * Picks a preview bitmap for a video that is still being processed, using its uploaded image.
 */
package com.jalvomex.editor.slideshow.songs.record.album.ui.studio

import android.graphics.Bitmap

import com.jalvomex.editor.slideshow.songs.record.album.util.BitmapUtils

import org.json.JSONArray

internal fun loadProcessingBitmap(video: AiVideoModel): Bitmap? {
    // A single upload path wins over the JSON list. Either path is decoded sampled, with maxDim
    // 1200.
    if (video.uploadImagePath.isNotEmpty()) {
        return BitmapUtils.decodeSampled(video.uploadImagePath, maxDim = 1200)
    }
    // The list is stored as a JSON array string, and only its first entry is shown. An empty array
    // gives null.
    if (video.uploadImagePaths.isNotEmpty()) {
        try {
            val arr = JSONArray(video.uploadImagePaths)
            if (arr.length() > 0) return BitmapUtils.decodeSampled(arr.getString(0), maxDim = 1200)
        } catch (_: Exception) {
            // 路径列表无法解析时不显示图片
        }
    }
    // Reached when neither path yields an image.
    return null
}
