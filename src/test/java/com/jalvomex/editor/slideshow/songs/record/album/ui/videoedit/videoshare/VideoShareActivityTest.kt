/*
 * Exercises the share page for an exported video. It must copy the file into the gallery exactly
 * once, even when the activity is recreated. Its share, more and play buttons must start the
 * matching intents with a FileProvider uri. The video file is written when the test instance is
 * built, and launch() passes its path as the page's only extra. A missing file must leave the
 * gallery untouched and keep the save button on screen.
 */
package com.jalvomex.editor.slideshow.songs.record.album.ui.videoedit.videoshare

import android.app.Application
import android.content.Intent
import android.net.Uri
import android.provider.MediaStore
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import com.jalvomex.editor.slideshow.songs.record.album.ui.videoedit.videoplayer.VideoPlayerActivity
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import java.io.ByteArrayOutputStream
import java.io.File

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class VideoShareActivityTest {
    @get:Rule val rule = createEmptyComposeRule()
    private val app = ApplicationProvider.getApplicationContext<Application>()
    /**
     * Written once per test instance, because JUnit builds a fresh instance for every test; the
     * second test deletes it before launching.
     */
    private val video = File(app.filesDir, "export_1.mp4").apply { writeText("mp4") }

    private fun launch() = ActivityScenario.launch<VideoShareActivity>(
        Intent(app, VideoShareActivity::class.java).putExtra(VideoShareActivity.KEY_VIDEO_PATH, video.path)
    )

    @Test fun savesToGalleryOnceAndSharesThroughFileProvider() {
        val gallery = ByteArrayOutputStream()
        // The shadow resolver hands this stream to whoever opens row 1 of the video table for
        // writing, so the copied bytes can be read back. The page's insert is expected to produce
        // that row id.
        shadowOf(app.contentResolver).registerOutputStream(Uri.withAppendedPath(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, "1"), gallery)
        launch().use { scenario ->
            rule.waitUntil(5_000) { rule.onAllNodesWithText("Saved").fetchSemanticsNodes().isNotEmpty() }
            // Recreation after the save must not save again: the insert count below must still be
            // one.
            scenario.recreate()
            val inserts = shadowOf(app.contentResolver).insertStatements
            assertEquals(1, inserts.size)
            assertEquals(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, inserts[0].uri)
            assertEquals("export_1.mp4", inserts[0].contentValues.getAsString(MediaStore.Video.Media.DISPLAY_NAME))
            // The gallery received exactly the file's bytes.
            assertEquals("mp4", gallery.toString())

            rule.onNodeWithContentDescription("Instagram").performClick()
            val ig = shadowOf(app).nextStartedActivity
            // The share button must send ACTION_SEND aimed at one fixed app package, not a
            // chooser.
            assertEquals(Intent.ACTION_SEND to "com.instagram.android", ig.action to ig.`package`)
            val stream = ig.getParcelableExtra(Intent.EXTRA_STREAM, Uri::class.java)!!
            // The shared uri goes through the app's own FileProvider authority rather than a file
            // uri.
            assertEquals("${app.packageName}.fileprovider", stream.authority)
            assertEquals("video/mp4", ig.type)

            rule.onNodeWithContentDescription("More").performClick()
            // More opens the system chooser instead of a single target.
            assertEquals(Intent.ACTION_CHOOSER, shadowOf(app).nextStartedActivity.action)

            rule.onNodeWithContentDescription("Play").performClick()
            val play = shadowOf(app).nextStartedActivity
            assertEquals(VideoPlayerActivity::class.java.name, play.component!!.className)
            // The player gets the same content uri, passed as a string extra.
            assertEquals(stream.toString(), play.getStringExtra(VideoPlayerActivity.KEY_VIDEO_URI))
        }
    }

    @Test fun missingFileIsNotSavedAndOffersRetry() {
        video.delete()
        launch().use {
            // Checked without waiting: the save button must be present from the start, and no
            // insert has been made.
            rule.onNodeWithText("Save to gallery").assertExists()
            assertEquals(0, shadowOf(app.contentResolver).insertStatements.size)
        }
    }
}
