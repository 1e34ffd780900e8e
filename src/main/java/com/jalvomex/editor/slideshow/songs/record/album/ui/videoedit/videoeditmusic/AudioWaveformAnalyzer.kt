/*
 * Computes a normalized amplitude envelope for an audio URI on the IO dispatcher and caches each
 * non-empty result in a process-wide map keyed by the URI string. getSampleData checks the cache,
 * resolves the URI to a path (copying content URIs into the cache directory), then suspends in
 * extractWithAmWaveForm until AmWaveForm's listener reports either init or error. On init, a new
 * thread splits the duration into equal windows, keeps each window's peak and scales so the
 * loudest window becomes 1. An AtomicBoolean lets only one of the sampling thread and the
 * cancellation handler take charge of releasing the waveform.
 */
package com.jalvomex.editor.slideshow.songs.record.album.ui.videoedit.videoeditmusic

import android.content.Context
import android.net.Uri

import hl.productor.aveditor.ffmpeg.AmWaveForm

import java.io.File
import java.io.FileOutputStream
import java.util.concurrent.atomic.AtomicBoolean

import kotlin.coroutines.resume
import kotlin.math.abs

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withContext

import timber.log.Timber

/**
 * Reads and writes synchronize on the map itself, because getSampleData runs on IO threads that
 * can overlap.
 */
private val waveformCache = HashMap<String, WaveformSampleData>()

/**
 * Extracts per-sample waveform amplitude data from an audio URI.
 * Uses AmWaveForm to read the samples.
 */
class AudioWaveformAnalyzer() {

    /**
     * Returns per-sample amplitude data for the given audio URI.
     * Returns null if the audio cannot be analyzed.
     */
    suspend fun getSampleData(context: Context, uri: Uri, sampleCount: Int = 100): WaveformSampleData? =
        withContext(Dispatchers.IO) {
            val key = uri.toString()
            // The lock is held only for the lookup, so two concurrent misses for the same key both
            // analyze, and the later store wins.
            synchronized(waveformCache) { waveformCache[key] }?.let { return@withContext it }

            try {
                val filePath = resolveFilePath(context, uri) ?: return@withContext null
                // The external cache directory is preferred; the internal one is the fallback when
                // it is unavailable.
                val fileCacheDir = context.externalCacheDir?.absolutePath
                    ?: context.cacheDir.absolutePath

                val amps = extractWithAmWaveForm(filePath, fileCacheDir, sampleCount)
                // An empty list comes from an error, a zero duration or a failure, and it is not
                // cached, so a later call tries again.
                if (amps.isNotEmpty()) {
                    WaveformSampleData(amps).also { synchronized(waveformCache) { waveformCache[key] = it } }
                } else null
            } catch (e: Exception) {
                Timber.w(e, "getSampleData failed for $uri")
                null
            }
        }

    /**
     * Extracts per-sample amplitudes using AmWaveForm.
     * The samples are read once the listener reports onInited; errors resume with an empty list.
     */
    private suspend fun extractWithAmWaveForm(
        filePath: String,
        cachePath: String,
        sampleCount: Int,
    ): List<Float> = suspendCancellableCoroutine { cont ->
        try {
            Timber.d("AmWaveForm: creating for path=$filePath cache=$cachePath")
            val claimed = AtomicBoolean(false)

            val form = AmWaveForm(
                filePath,
                cachePath,
                object : AmWaveForm.OnAmWaveFormListener {
                    override fun onInited(wf: AmWaveForm) {
                        // A claim by cancellation stops sampling from starting, and the claim here
                        // also stops a later cancellation from releasing the waveform mid-read.
                        if (!claimed.compareAndSet(false, true)) return
                        // Extract samples on a separate thread
                        Thread {
                            try {
                                val durationMs = wf.getDuration()
                                Timber.d("AmWaveForm: onInited, duration=${durationMs}ms")
                                // A non-positive duration leaves nothing to split into windows, so
                                // the waveform is released and the result is empty.
                                if (durationMs <= 0L) {
                                    wf.release()
                                    if (cont.isActive) cont.resume(emptyList())
                                    return@Thread
                                }

                                val totalMs = durationMs
                                // This is integer division: 10,050 ms over 100 samples gives 100
                                // ms windows, and the last window ends at 10,000 ms. When the
                                // duration is shorter than sampleCount, every window collapses to
                                // 0..0.
                                val durationPerSample = totalMs / sampleCount
                                val amps = FloatArray(sampleCount)
                                var maxAmp = 0f

                                for (i in 0 until sampleCount) {
                                    val startMs = (i * durationPerSample).toLong()
                                    val endMs = minOf((i + 1) * durationPerSample, totalMs).toLong()
                                    // Each window asks for at most 5 values, and the inner loop
                                    // caps reads at 5 to stay inside the buffer.
                                    val buffer = ShortArray(5)
                                    val count = wf.seekAndGetSampleData(startMs, endMs, buffer, 5)
                                    // A window with no returned values keeps its 0 amplitude.
                                    if (count > 0) {
                                        var peak = 0f
                                        for (j in 0 until minOf(count, 5)) {
                                            peak = maxOf(peak, abs(buffer[j].toFloat()))
                                        }
                                        amps[i] = peak
                                        maxAmp = maxOf(maxAmp, peak)
                                    }
                                }

                                // The waveform is released on this thread before resuming, since
                                // this path owns it through the claim.
                                wf.release()

                                Timber.d("AmWaveForm: extracted $sampleCount samples, maxAmp=$maxAmp")
                                // Peaks of 200, 800 and 400 become 0.25, 1.0 and 0.5.
                                val result = if (maxAmp > 0f) {
                                    amps.map { (it / maxAmp).coerceIn(0f, 1f) }
                                } else {
                                    // When every window is silent, the result is a non-empty list
                                    // of zeros, so it does get cached.
                                    List(sampleCount) { 0f }
                                }
                                // A cancelled continuation is not resumed; the waveform was
                                // already released above.
                                if (cont.isActive) cont.resume(result)
                            } catch (e: Exception) {
                                Timber.w(e, "AmWaveForm onInited processing failed")
                                try { wf.release() } catch (_: Exception) {}
                                if (cont.isActive) cont.resume(emptyList())
                            }
                        }.start()
                    }

                    override fun onAudioWaveError(
                        wf: AmWaveForm,
                        error: String?,
                    ) {
                        Timber.w("AmWaveForm error: $error, path=$filePath")
                        // This path ignores the claim flag, and the release goes through the
                        // single-threaded releaser queue.
                        AudioWaveformReleaser.releaseAsync { wf.release() }
                        if (cont.isActive) cont.resume(emptyList())
                    }
                },
            )

            // The handler releases only when onInited has not yet claimed the waveform; otherwise
            // the sampling thread releases it.
            cont.invokeOnCancellation {
                if (claimed.compareAndSet(false, true)) AudioWaveformReleaser.releaseAsync { form.release() }
            }
        } catch (e: Exception) {
            Timber.w(e, "AmWaveForm creation failed for path=$filePath")
            if (cont.isActive) cont.resume(emptyList())
        }
    }

    /**
     * Resolves a URI to a file path that AmWaveForm can use.
     * Handles content:// URIs by copying to a temp file.
     */
    private fun resolveFilePath(context: Context, uri: Uri): String? {
        // Try the URI's path directly if it points to an existing file
        uri.path?.let { path ->
            if (File(path).exists()) return path
        }
        // This is reached only when the path does not exist, so AmWaveForm gets a missing file and
        // is expected to report an error.
        if (uri.scheme == "file") return uri.path
        if (uri.scheme == "content") {
            // Copy content:// URI to temp file
            return try {
                val input = context.contentResolver.openInputStream(uri) ?: return null
                // The same URI always maps to the same name and overwrites the earlier copy, and
                // this code never deletes it.
                val tempFile = File(context.cacheDir, "waveform_temp_${uri.hashCode()}")
                input.use { stream ->
                    FileOutputStream(tempFile).use { output -> stream.copyTo(output) }
                }
                tempFile.absolutePath
            } catch (e: Exception) {
                Timber.w(e, "resolveFilePath: content URI copy failed")
                null
            }
        }
        // For any other scheme, the whole URI string is passed on as the path.
        return uri.toString()
    }

    companion object {
        /**
         * This drops every entry, so the next call for any URI analyzes the audio again.
         */
        fun clearCache() {
            synchronized(waveformCache) { waveformCache.clear() }
        }
    }
}
