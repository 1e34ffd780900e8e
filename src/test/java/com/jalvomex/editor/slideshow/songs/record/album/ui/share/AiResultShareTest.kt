/*
 * Tests VideoShareActivity for an AI result opened from the STUDIO entry, using a copy of a media
 * file from LocalServer's data directory. open() installs MediaStoreStandIn, clears FileProvider's
 * static cache, launches the activity and calls surfaceCreated on the AmLiveWindow's surface
 * callbacks, then waits until the view model reports the player prepared. Saves are checked by
 * querying MediaStore display names: a non-VIP save and the share targets get a file whose name
 * starts with watermark_, and a VIP save keeps result.mp4.
 */
package com.jalvomex.editor.slideshow.songs.record.album.ui.share

import android.content.Intent
import android.provider.MediaStore
import android.view.View
import android.view.ViewGroup
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.lifecycle.ViewModelProvider
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import com.jalvomex.editor.slideshow.songs.record.album.App
import com.jalvomex.editor.slideshow.songs.record.album.ui.subscribe.SubscribeActivity
import device.MediaStoreStandIn
import hl.productor.aveditor.AmLiveWindow
import java.io.File
import localserver.LocalServer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** The share page of an AI result: preview, save with/without watermark, share intents, remove watermark, report. */
@RunWith(RobolectricTestRunner::class)
class AiResultShareTest {
    @get:Rule val rule = createEmptyComposeRule()
    private val app get() = ApplicationProvider.getApplicationContext<App>()
    private lateinit var activity: VideoShareActivity
    /**
     * Looks up the activity's view model on every read, so each check sees the current uiState.
     */
    private val state get() = ViewModelProvider(activity)[VideoShareViewModel::class.java].uiState.value
    /**
     * Copied on first use into the app's files dir as result.mp4, the name a VIP save must keep.
     */
    private val video by lazy { File(LocalServer.dataDir, "media/placeholder.mp4").copyTo(File(app.filesDir, "result.mp4")) }

    /** Opens the page for [video] and lets its preview surface appear, which starts the player. */
    private fun open() {
        MediaStoreStandIn.install()
        // FileProvider keeps the first test's data directories in a static cache.
        (androidx.core.content.FileProvider::class.java.getDeclaredField("sCache").apply { isAccessible = true }.get(null) as MutableMap<*, *>).clear()
        // The page gets the file path and the STUDIO entry type as extras.
        val intent = Intent(app, VideoShareActivity::class.java).putExtra("key_file_url", video.path).putExtra("key_come_in_type", "STUDIO")
        ActivityScenario.launch<VideoShareActivity>(intent).onActivity { activity = it }
        rule.waitForIdle()
        // Walks the view and all its descendants lazily, depth first, to reach the AmLiveWindow
        // wherever it sits.
        fun views(v: View): Sequence<View> = sequenceOf(v) + ((v as? ViewGroup)?.let { g -> (0 until g.childCount).asSequence().flatMap { views(g.getChildAt(it)) } } ?: emptySequence())
        val window = views(activity.window.decorView).filterIsInstance<AmLiveWindow>().single()
        shadowOf(window).fakeSurfaceHolder.callbacks.toList().forEach { it.surfaceCreated(window.holder) }
        // Up to 5 s for isPlayPrepared, idling Compose on each check.
        rule.waitUntil(5000) { rule.waitForIdle(); state.isPlayPrepared }
    }

    private fun tap(text: String) = rule.onNodeWithText(text).performClick().also { rule.waitForIdle() }
    /**
     * Lists display names of saved videos, reading rows until moveToNext is false; use closes the
     * cursor.
     */
    private fun savedNames(): List<String> = app.contentResolver.query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, arrayOf("_display_name"), null, null, null)!!
        .use { c -> generateSequence { if (c.moveToNext()) c.getString(0) else null }.toList() }

    @Test
    fun nonVipSaveReExportsWithWatermark() {
        open()
        tap("Save to gallery")
        try { rule.waitUntil(10000) { rule.waitForIdle(); savedNames().isNotEmpty() } } catch (e: Throwable) { println("DEBUG state=$state files=${app.cacheDir.list()?.toList()}"); throw e }
        // single() also requires that exactly one video was saved.
        assertTrue(savedNames().single().startsWith("watermark_"))
        // The Saved text can appear after the file is written, so it has its own wait.
        rule.waitUntil(5000) { rule.waitForIdle(); rule.onAllNodesWithText("Saved").fetchSemanticsNodes().isNotEmpty() }
    }

    @Test
    fun vipSavesTheOriginalAndHasNoRemoveButton() {
        // Set before open(), so the page starts in VIP state.
        app.setVip(true)
        open()
        assertTrue(rule.onAllNodesWithText("Remove watermark").fetchSemanticsNodes().isEmpty())
        tap("Save to gallery")
        rule.waitUntil(5000) { rule.waitForIdle(); savedNames().isNotEmpty() }
        // The VIP save writes the original file under its own name.
        assertEquals(listOf("result.mp4"), savedNames())
    }

    @Test
    fun shareIntentsRemoveWatermarkAndReport() {
        open()
        // Without Instagram or Facebook installed both fall back to the chooser, with the watermarked export.
        for (target in listOf("Instagram", "Facebook")) {
            tap(target)
            // Waits up to 10 s for a recorded launch, since the watermarked export runs before the
            // chooser starts.
            rule.waitUntil(10000) { rule.waitForIdle(); shadowOf(activity).peekNextStartedActivity() != null }
            val chooser = shadowOf(activity).nextStartedActivity
            assertEquals(Intent.ACTION_CHOOSER, chooser.action)
            @Suppress("DEPRECATION")
            val stream = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!.getParcelableExtra<android.net.Uri>(Intent.EXTRA_STREAM)!!
            assertTrue(stream.toString(), stream.lastPathSegment!!.startsWith("watermark_"))
        }
        tap("More")
        @Suppress("DEPRECATION")
        val more = shadowOf(activity).nextStartedActivity.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals("video/*", more.type)
        tap("Remove watermark")
        assertEquals(SubscribeActivity::class.java.name, shadowOf(activity).nextStartedActivity.component?.className)
        // Opening the subscription page leaves the watermark shown.
        assertTrue(state.showWatermark)
        tap("Report")
        assertTrue(state.showReportCard)
    }
}
