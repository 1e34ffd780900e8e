package com.jalvomex.editor.slideshow.songs.record.album.util

import android.content.Context
import android.media.MediaMetadataRetriever
import android.net.Uri

object VideoUtil {

    /**
     * Get video total duration (seconds)
     * @param context Context
     * @param videoPath Video file path
     * @return Video duration (seconds), returns 0 if failed
     */
    @JvmStatic
    fun getVideoDuration(context: Context, videoPath: String): Float {
        if (videoPath.isEmpty()) {
            return 0f
        }
        return try {
            val retriever = MediaMetadataRetriever()
            try {
                if (videoPath.startsWith("content://")) {
                    retriever.setDataSource(context, Uri.parse(videoPath))
                } else {
                    retriever.setDataSource(videoPath)
                }
                val durationStr = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION)
                // A missing or non-numeric duration gives 0, the same as a failure.
                val durationMs = durationStr?.toLongOrNull() ?: 0L
                // For example, 10500 ms becomes 10.5f.
                durationMs / 1000f // Conversion from milliseconds to seconds
            } finally {
                // A release failure is swallowed, so it never replaces the computed result or the
                // outer catch.
                runCatching {
                    retriever.release()
                }.getOrNull()
            }
        } catch (e: Exception) {
            0f
        }
    }

    /**
     * Format duration as time string
     * @param seconds Duration (seconds)
     * @return Formatted string, e.g., "0:10"
     */
    @JvmStatic
    fun formatDuration(seconds: Float): String {
        // toInt truncates, so 89.9 s becomes 89 and gives "1:29". Minutes are not capped: 3725 s
        // gives "62:05".
        val totalSeconds = seconds.toInt()
        val mins = totalSeconds / 60
        val secs = totalSeconds % 60
        return String.format("%d:%02d", mins, secs)
    }
    
    /**
     * Get and format video total duration
     * @param context Context
     * @param videoPath Video file path
     * @return Formatted duration string, e.g., "0:10"
     */
    @JvmStatic
    fun getFormattedVideoDuration(context: Context, videoPath: String): String {
        val duration = getVideoDuration(context, videoPath)
        return formatDuration(duration)
    }

    /**
     * Get media(music/video) total duration (seconds)
     * @param filePath File path
     * @return Duration (seconds), returns 0 if failed
     */
    @JvmStatic
    fun getMediaDuration(filePath: String): Float {
        if (filePath.isEmpty()) {
            return 0f
        }
        // This overload takes no Context, so the path always goes to setDataSource(String).
        val retriever = MediaMetadataRetriever()
        return try {
            retriever.setDataSource(filePath)
            val durationStr = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION)
            val durationMs = durationStr?.toLongOrNull() ?: 0L
            durationMs / 1000f // Convert to seconds
        } catch (e: Exception) {
            0f
        } finally {
            runCatching {
                retriever.release()
            }.getOrNull()
        }
    }

    /**
     * Format duration as zero-padded time string
     * @param seconds Duration (seconds)
     * @return Formatted string, e.g., "00:05", "01:30"
     */
    @JvmStatic
    fun formatDurationPadded(seconds: Float): String {
        val s = seconds.toInt()
        val mins = s / 60
        val secs = s % 60
        // 65.0 gives "01:05". Past 99 minutes the field widens: 6000 s gives "100:00".
        return String.format("%02d:%02d", mins, secs)
    }

    /**
     * Get and format video total duration, e.g., "00:05"
     * @param videoPath Video file path
     * @return Formatted duration string
     */
    @JvmStatic
    fun getFormattedVideoDurationPadded(videoPath: String): String {
        val duration = getMediaDuration(videoPath)
        return formatDurationPadded(duration)
    }
}
