/*
 * Tests music picking in the video editor, with categories and files served by the local server
 * and history rows in Room. Each test runs on a plain Application and clears the database and
 * AndroidViewModelFactory singletons through reflection, so nothing built on an earlier test's
 * Application is reused. MusicPickerActivity must pass a MusicListActivity result back unchanged,
 * MusicListActivity must download a track before "Add" returns its path and records history, and
 * MusicHistoryActivity must return a saved path. Results are read from the scenario once the
 * activity has set them.
 */
package com.jalvomex.editor.slideshow.songs.record.album.ui.videoedit.videoeditmusic

import android.app.Activity
import android.app.Application
import android.content.Intent
import androidx.compose.ui.test.junit4.ComposeTestRule
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.lifecycle.ViewModelProvider
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import com.jalvomex.editor.slideshow.songs.record.album.data.db.AppDatabase
import com.jalvomex.editor.slideshow.songs.record.album.data.db.HistoryMusicEntity
import kotlinx.coroutines.runBlocking
import localserver.LocalServer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import java.io.File

/**
 * Waits up to 10 s, longer than the other helpers, for a node with the exact text.
 */
fun ComposeTestRule.waitForText(text: String) =
    waitUntil(10_000) { onAllNodesWithText(text).fetchSemanticsNodes().isNotEmpty() }

/**
 * Each Robolectric test has its own Application: drop the singletons that keep the previous one (the app's
 * database, and the AndroidViewModelFactory that would build view models on the old Application).
 */
fun resetAppSingletons() {
    // Nulling the private static fields forces the next getInstance call to build new instances
    // for the current Application.
    AppDatabase::class.java.getDeclaredField("INSTANCE").apply { isAccessible = true }.set(null, null)
    ViewModelProvider.AndroidViewModelFactory::class.java.getDeclaredField("_instance").apply { isAccessible = true }.set(null, null)
}

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class MusicPickerTest {
    @get:Rule val rule = createEmptyComposeRule()
    private val app = ApplicationProvider.getApplicationContext<Application>()

    /**
     * The server starts before the reset, and both happen before any activity is launched.
     */
    @Before fun setUp() { LocalServer.start(); resetAppSingletons() }

    @Test fun categoriesFromServerOpenTheListAndThePickGoesBackToTheEditor() {
        ActivityScenario.launchActivityForResult<MusicPickerActivity>(MusicPickerActivity.createIntent(app)).use { s ->
            rule.waitForText("Calm")
            // "Calm" proves the server's categories are loaded; tapping "Pop" opens its list for a
            // result.
            rule.onNodeWithText("Pop").performClick()
            s.onActivity { a ->
                val started = shadowOf(a).nextStartedActivityForResult
                assertEquals(MusicListActivity::class.java.name, started.intent.component!!.className)
                // Plays the list's answer back to the picker with a chosen id, name, path,
                // duration and trim range.
                shadowOf(a).receiveResult(started.intent, Activity.RESULT_OK, Intent()
                    .putExtra(MusicPickerActivity.KEY_SELECTED_MUSIC_ID, 101)
                    .putExtra(MusicPickerActivity.KEY_SELECTED_MUSIC_NAME, "Pop Music 1")
                    .putExtra(MusicPickerActivity.KEY_SELECTED_MUSIC_PATH, "/m/pop1.mp3")
                    .putExtra(MusicPickerActivity.KEY_SELECTED_MUSIC_DURATION, 5f)
                    .putExtra(MusicPickerActivity.KEY_SELECTED_MUSIC_TRIM_IN, 1f)
                    .putExtra(MusicPickerActivity.KEY_SELECTED_MUSIC_TRIM_OUT, 4f))
            }
            rule.waitForIdle()
            // The picker sets its own result from the extras it was given.
            val data = s.result.resultData
            assertEquals(Activity.RESULT_OK, s.result.resultCode)
            assertEquals("/m/pop1.mp3", data.getStringExtra(MusicPickerActivity.KEY_SELECTED_MUSIC_PATH))
            // The trim range comes back as given: 1 to 4.
            assertEquals(1f to 4f, data.getFloatExtra(MusicPickerActivity.KEY_SELECTED_MUSIC_TRIM_IN, 0f) to
                data.getFloatExtra(MusicPickerActivity.KEY_SELECTED_MUSIC_TRIM_OUT, 0f))
        }
    }

    @Test fun listDownloadsFromServerThenAddReturnsTheFileAndRecordsHistory() {
        // Opens the list for category 1, titled "Pop".
        val intent = MusicListActivity.createIntent(app, 1, "Pop")
        ActivityScenario.launchActivityForResult<MusicListActivity>(intent).use { s ->
            rule.waitForText("Pop Music 2")
            rule.onNodeWithText("Pop Music 2").performClick()   // not downloaded yet: download
            rule.waitForText("Add")
            rule.onNodeWithText("Add").performClick()
            rule.waitForIdle()
            val path = s.result.resultData.getStringExtra(MusicListActivity.KEY_SELECTED_MUSIC_PATH)!!
            // The returned file was downloaded and is not empty.
            assertTrue(File(path).length() > 0)
            val dao = AppDatabase.getInstance(app).historyMusicDao()
            rule.waitUntil(5_000) { runBlocking { dao.queryAll() }.isNotEmpty() }   // saved off the main thread
            // History holds exactly one row: id 102 with the returned path.
            assertEquals(listOf(102 to path), runBlocking { dao.queryAll() }.map { it.musicId to it.filePath })
        }
    }

    @Test fun historyListsSavedMusicAndReturnsThePick() {
        // The history row points at a real file in the app's files directory.
        val file = File(app.filesDir, "h.mp3").apply { writeText("mp3") }
        runBlocking {
            AppDatabase.getInstance(app).historyMusicDao()
                .insert(HistoryMusicEntity(musicId = 7, name = "Old song", filePath = file.path, duration = 8f))
        }
        ActivityScenario.launchActivityForResult<MusicHistoryActivity>(MusicHistoryActivity.createIntent(app)).use { s ->
            rule.waitForText("Old song")
            rule.onNodeWithText("Old song").performClick()
            // A single tap sets the result with the saved path.
            assertEquals(file.path, s.result.resultData.getStringExtra(MusicHistoryActivity.KEY_SELECTED_HISTORY_MUSIC_PATH))
        }
    }
}
