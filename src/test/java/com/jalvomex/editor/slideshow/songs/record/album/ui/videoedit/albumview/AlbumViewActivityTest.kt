/*
 * Tests AlbumViewActivity over a MediaStore provider holding one video and one photo: picking and
 * reordering for the editor, album filtering, the selection limit, frame selection and video
 * extract. Each test instance registers the provider, grants the media permissions and gives each
 * item an input stream whose text is its id, so the activity's copies can be checked by reading
 * them back. Media rows and file copies are handled off the main thread, so waits keep draining
 * the main looper until the grid shows rows or the activity finishes. Grid cells are found by
 * content descriptions such as "Video 2", numbered by position in the grid.
 */
package com.jalvomex.editor.slideshow.songs.record.album.ui.videoedit.albumview

import android.Manifest
import android.app.Application
import android.content.ContentProvider
import android.content.ContentValues
import android.database.Cursor
import android.database.MatrixCursor
import android.net.Uri
import android.provider.MediaStore
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.lifecycle.ViewModelProvider
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import com.jalvomex.editor.slideshow.songs.record.album.ui.videoedit.videotimelineviewcontroller.timelineviewcontroller.timelinemainvc.VideoEditActivity
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowLooper
import java.io.File

/** MediaStore rows for the test: one video (id 11, 3 s, album "Camera") and one photo (id 22, album "Pics"). */
class FakeMediaProvider : ContentProvider() {
    override fun onCreate() = true
    /**
     * Answers both video and image queries; the type is chosen by whether the Uri starts with the
     * video collection's Uri.
     */
    override fun query(uri: Uri, projection: Array<out String>?, sel: String?, args: Array<out String>?, sort: String?): Cursor {
        val video = uri.toString().startsWith(MediaStore.Video.Media.EXTERNAL_CONTENT_URI.toString())
        return MatrixCursor(projection).apply {
            // Every row has a 3000 ms duration, including the photo.
            val row = mapOf("_id" to if (video) 11L else 22L, "duration" to 3000L,
                "bucket_id" to if (video) 1L else 2L, "bucket_display_name" to if (video) "Camera" else "Pics")
            // With selection arguments, the first one must equal the bucket id as a string, so "2"
            // returns only the photo; columns missing from the map come back as null.
            if (args == null || args[0] == row["bucket_id"].toString()) addRow(projection!!.map { row[it] })
        }
    }
    /**
     * The type decides the extension of the copied file: ".mp4" for video Uris and ".jpg"
     * otherwise.
     */
    override fun getType(uri: Uri) = if (uri.toString().contains("/video/")) "video/mp4" else "image/jpeg"
    override fun insert(uri: Uri, values: ContentValues?) = null
    override fun update(uri: Uri, v: ContentValues?, s: String?, a: Array<out String>?) = 0
    override fun delete(uri: Uri, s: String?, a: Array<out String>?) = 0
}

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class AlbumViewActivityTest {
    /**
     * Runs for each test instance, before the rule starts, so the provider, permissions and
     * streams are in place before any launch.
     */
    init {
        Robolectric.setupContentProvider(FakeMediaProvider::class.java, MediaStore.AUTHORITY)
        val app = ApplicationProvider.getApplicationContext<Application>()
        shadowOf(app).grantPermissions(Manifest.permission.READ_MEDIA_VIDEO, Manifest.permission.READ_MEDIA_IMAGES)
        // Each stream holds its own id as text, such as "11" for the video.
        listOf(MediaStore.Video.Media.EXTERNAL_CONTENT_URI to "11", MediaStore.Images.Media.EXTERNAL_CONTENT_URI to "22").forEach { (base, id) ->
            shadowOf(app.contentResolver).registerInputStream(Uri.withAppendedPath(base, id), id.byteInputStream())
        }
    }

    @get:Rule val rule = createEmptyComposeRule()
    private val app = ApplicationProvider.getApplicationContext<Application>()

    /** The picks are copied off the main thread; run the main looper until the screen closes. */
    private fun ActivityScenario<AlbumViewActivity>.awaitFinish(): AlbumViewActivity {
        lateinit var activity: AlbumViewActivity
        onActivity { activity = it }
        rule.waitUntil(5_000) { ShadowLooper.idleMainLooper(); activity.isFinishing }
        return activity
    }

    /** The media rows are read off the main thread: wait until the grid shows them. */
    private fun loaded() = rule.waitUntil(5_000) {
        ShadowLooper.idleMainLooper()
        listOf("Video 1", "Photo 1").any { rule.onAllNodesWithContentDescription(it).fetchSemanticsNodes().isNotEmpty() }
    }

    @Test fun pickReorderAndOpenEditorWithCopies() {
        ActivityScenario.launch<AlbumViewActivity>(AlbumViewActivity.newIntent(app)).use { s ->
            loaded()
            rule.onNodeWithContentDescription("Video 2").performClick() // ids sort descending: photo 22, video 11
            rule.onNodeWithContentDescription("Photo 1").performClick()
            // Selected order was video then photo; moving index 0 to index 1 makes it photo then
            // video.
            s.onActivity { ViewModelProvider(it)[AlbumViewViewModel::class.java].moveSelectedItem(0, 1) }
            // The button counts the selection.
            rule.onNodeWithText("Next (2)").performClick()
            val started = shadowOf(s.awaitFinish()).nextStartedActivity
            assertEquals(VideoEditActivity::class.java.name, started.component!!.className)
            val paths = started.getStringArrayListExtra(VideoEditActivity.KEY_VIDEO_PATHS)!!
            // The copies are listed in selection order and hold the ids from the streams.
            assertEquals(listOf("22", "11"), paths.map { File(it).readText() })
            // The extensions follow the provider's types: the photo becomes ".jpg" and the video
            // ".mp4".
            assertEquals(listOf(".jpg", ".mp4"), paths.map { it.takeLast(4) })
        }
    }

    @Test fun albumDropdownAndFilterNarrowTheGrid() {
        ActivityScenario.launch<AlbumViewActivity>(AlbumViewActivity.newIntent(app)).use {
            loaded()
            rule.onNodeWithText("Recents ▼").performClick()
            // Picking "Pics" reloads the grid with only that bucket.
            rule.onNodeWithText("Pics").performClick()
            // the album's rows are read off the main thread: wait for the narrowed grid (the video was "Video 2")
            rule.waitUntil(5_000) {
                ShadowLooper.idleMainLooper()
                rule.onAllNodesWithContentDescription("Video 2").fetchSemanticsNodes().isEmpty() &&
                    rule.onAllNodesWithContentDescription("Photo 1").fetchSemanticsNodes().isNotEmpty()
            }
        }
    }

    @Test fun selectionStopsAtMaxCount() {
        // maxCount = 1, so the second pick is refused with a message and the count stays at 1.
        ActivityScenario.launch<AlbumViewActivity>(AlbumViewActivity.newIntent(app, maxCount = 1)).use {
            loaded()
            rule.onNodeWithContentDescription("Video 2").performClick()
            rule.onNodeWithContentDescription("Photo 1").performClick()
            rule.onNodeWithText("You can select up to 1 items").assertExists()
            rule.onNodeWithText("Next (1)").assertExists()
        }
    }

    @Test fun frameSelectionKeepsThePreloadedUrlAndCopiesThePickedPhoto() {
        // The first slot comes filled with a URL, which must come back unchanged.
        val intent = AlbumViewActivity.newIntentForFrameSelection(app, preloadFirstUrl = "https://cdn/first.png")
        ActivityScenario.launchActivityForResult<AlbumViewActivity>(intent).use { s ->
            loaded()
            rule.onNodeWithContentDescription("Frame LAST").performClick()   // make slot B active
            rule.onNodeWithContentDescription("Photo 1").performClick()
            rule.onNodeWithText("Done").performClick()
            s.awaitFinish()
            // Slot 0 keeps the preloaded URL; slot 1 is a local copy of the photo.
            val paths = s.result.resultData.getStringArrayListExtra(AlbumViewActivity.KEY_RESULT_PATHS)!!
            assertEquals("https://cdn/first.png", paths[0])
            assertEquals("22", File(paths[1]).readText())
        }
    }

    @Test fun extractAudioReturnsTheVideoWithItsRange() {
        ActivityScenario.launchActivityForResult<AlbumViewActivity>(AlbumViewActivity.newIntentForVideoExtract(app)).use { s ->
            loaded()
            // Video extract lists videos only, so the video is first in the grid.
            rule.onNodeWithContentDescription("Photo 1").assertDoesNotExist()   // videos only
            rule.onNodeWithContentDescription("Video 1").performClick()
            rule.onNodeWithText("OK").performClick()
            s.awaitFinish()
            val data = s.result.resultData
            // The trim range runs from 0 to the video's full 3000 ms duration.
            assertEquals(0L to 3000L, data.getLongExtra(AlbumViewActivity.KEY_TRIM_IN_MS, -1) to data.getLongExtra(AlbumViewActivity.KEY_TRIM_OUT_MS, -1))
            assertEquals("11", File(data.getStringArrayListExtra(AlbumViewActivity.KEY_RESULT_PATHS)!!.single()).readText())
        }
    }
}
