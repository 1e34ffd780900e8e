/*
 * Builds the media the editor tests use and opens an editor on it: a PNG drawn into the cache
 * folder, videos copied from test resources, and a VideoEditViewModel initialised on them. Because
 * the editor's results arrive on the main looper, idleUntil drains that looper in a polling loop
 * and awaitTrue turns a timeout into a failed assertion. editor() clears the database singleton
 * before initialising, so the new editor does not reuse a database tied to an earlier test.
 */
package com.jalvomex.editor.slideshow.songs.record.album.ui.videoedit.videotimelineviewcontroller.timelineviewcontroller.timelinemainvc

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Color
import android.os.Looper
import androidx.test.core.app.ApplicationProvider
import com.jalvomex.editor.slideshow.songs.record.album.data.db.AppDatabase
import hl.productor.aveditor.AmLiveWindow
import org.junit.Assert.assertTrue
import org.robolectric.Shadows.shadowOf
import java.io.File

/** Media the editor tests make (a photo, two small videos with sound) and an editor opened on them. */
object EditorTestMedia {
    /**
     * A getter rather than a stored value, so each use reads the current test's application
     * context.
     */
    val ctx: Context get() = ApplicationProvider.getApplicationContext()

    fun png(name: String = "photo.png", color: Int = Color.GREEN): String = File(ctx.cacheDir, name).also { f ->
        val b = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).apply { eraseColor(color) }
        // PNG is lossless, so the quality argument has no effect and the file keeps the exact
        // colour.
        f.outputStream().use { b.compress(Bitmap.CompressFormat.PNG, 100, it) }
    }.path

    /** red 64x36 1 s / blue 36x64 2 s videos (the engine part's test media). */
    fun video(name: String): String = File(ctx.cacheDir, name).also { f ->
        javaClass.getResourceAsStream("/com/obsavel/libvideoeditorunity/$name")!!.use { i -> f.outputStream().use { i.copyTo(it) } }
    }.path

    /** Runs the main looper until [done] holds (the editor works on its own thread and posts back). */
    fun idleUntil(timeoutMs: Long = 15000, done: () -> Boolean): Boolean {
        val end = System.currentTimeMillis() + timeoutMs
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            // Checked after every idle pass and once more after the deadline, so a condition that
            // turns true on the last pass still counts.
            if (done()) return true
            Thread.sleep(10)
        }
        return done()
    }

    /** Lets the editor's queued work run, then asserts [done]. */
    fun awaitTrue(done: () -> Boolean) = assertTrue(idleUntil(done = done))

    /**
     * Drops the database singleton a previous test opened on its own (now deleted) data folder. It
     * is not closed: a write of that test still finishing on its own thread would then fail.
     */
    fun freshDatabase() {
        // Reflection on the private static INSTANCE field; writing null to it clears the cached
        // instance.
        AppDatabase::class.java.getDeclaredField("INSTANCE").apply { isAccessible = true }.set(null, null)
    }

    /** An editor opened on red video, blue video and a photo. */
    fun editor(): VideoEditViewModel = VideoEditViewModel().also { vm ->
        freshDatabase()
        // The export path is fixed, so every editor built here writes to the same file.
        vm.initSdk(AmLiveWindow(ctx), listOf(video("red_64x36_1s.mp4"), video("blue_36x64_2s.mp4"), png()),
            File(ctx.filesDir, "export_test.mp4").path)
        // Returns only once all three clips are listed and the total duration is positive.
        awaitTrue { vm.uiState.value.clipList.size == 3 && vm.uiState.value.totalDurationSec > 0f }
    }
}
