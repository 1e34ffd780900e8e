/*
 * Every helper writes its file into the current application's cache folder anew on each call and
 * returns the path. Two calls with the same name therefore overwrite one file. timeline() chains
 * the helpers, wrapping the files with clip() and handing them to a manager. idleUntil lets the
 * asynchronous tests run callbacks posted to the main looper.
 */
package com.obsavel.libvideoeditorunity

import android.graphics.Bitmap
import android.graphics.Color
import android.os.Looper
import androidx.test.core.app.ApplicationProvider
import hl.productor.aveditor.AmLiveWindow
import org.robolectric.Shadows.shadowOf
import java.io.File

/** Media the engine tests edit (two small videos, a picture, a tone) and a ready timeline. */
object EngineTestMedia {
    /**
     * A getter, so the cache folder is looked up from the current test's application each time
     * rather than held from an earlier one.
     */
    val dir: File get() = ApplicationProvider.getApplicationContext<android.content.Context>().cacheDir

    /** red 64x36 1 s and blue 36x64 2 s videos with sound, from the test resources. */
    fun video(name: String): String = File(dir, name).also { f ->
        javaClass.getResourceAsStream(name)!!.use { i -> f.outputStream().use { i.copyTo(it) } }
    }.path

    /**
     * 40 by 30 pixels, the size TimelineBuildTest expects for the photo.
     */
    fun png(name: String = "photo.png"): String = File(dir, name).also { f ->
        val b = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).apply { eraseColor(Color.GREEN) }
        f.outputStream().use { b.compress(Bitmap.CompressFormat.PNG, 100, it) }
    }.path

    /** A mono 8 kHz 16-bit WAV of the given length. */
    fun wav(name: String, seconds: Int): String = File(dir, name).also { f ->
        val data = 8000 * 2 * seconds
        // The 44-byte header is little-endian, as WAV requires. The data is 8000 samples a second
        // at 2 bytes each, so 2 s gives 32000 bytes.
        val h = java.nio.ByteBuffer.allocate(44).order(java.nio.ByteOrder.LITTLE_ENDIAN)
        // 36 + data is the file length minus the first 8 bytes. Then come PCM format 1, one
        // channel, 8000 Hz, 16000 bytes a second, 2-byte frames and 16 bits.
        h.put("RIFF".toByteArray()).putInt(36 + data).put("WAVEfmt ".toByteArray()).putInt(16)
            .putShort(1).putShort(1).putInt(8000).putInt(16000).putShort(2).putShort(16)
            .put("data".toByteArray()).putInt(data)
        // The samples written after the header are zeroed bytes, so the file is silence of the
        // requested length.
        f.outputStream().use { it.write(h.array()); it.write(ByteArray(data)) }
    }.path

    /**
     * Only type and path are set. Photos also get 3 s as minDuration and trim out, which gives
     * them their 3 s on the timeline, while videos take their length from the file.
     */
    fun clip(type: YZPlayerClipMediaType, path: String) = YZPlayerClip().apply {
        mediaType = type
        if (type == YZPlayerClipMediaType.Photo) {
            minDuration = 3f
            clipTrimout = 3f
        }
        clipFilePath = path
    }

    /** A manager with a preview window and the timeline of red video, blue video, photo. */
    fun timeline(): YZPlayerManager = YZPlayerManager().apply {
        // Order used by every test: the preview window, then a 1080 by 1920 timeline, then the
        // clips.
        setPrepareView(AmLiveWindow(ApplicationProvider.getApplicationContext()))
        initTimeline(1080, 1920)
        setVideoArray(listOf(
            clip(YZPlayerClipMediaType.Video, video("red_64x36_1s.mp4")),
            clip(YZPlayerClipMediaType.Video, video("blue_36x64_2s.mp4")),
            clip(YZPlayerClipMediaType.Photo, png()),
        ))
    }

    /** Runs the main looper until the condition holds (engine threads post to it). */
    fun idleUntil(timeoutMs: Long = 5000, done: () -> Boolean): Boolean {
        // Polls every 10 ms, idling the main looper each time. The check after the loop catches a
        // condition that came true during the last sleep.
        val end = System.currentTimeMillis() + timeoutMs
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            if (done()) return true
            Thread.sleep(10)
        }
        return done()
    }
}
