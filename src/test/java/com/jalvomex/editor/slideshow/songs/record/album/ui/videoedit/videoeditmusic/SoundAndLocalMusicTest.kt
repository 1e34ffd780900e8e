/*
 * Drives the local-music picker, the sound and transition pickers and the sound list through their
 * Compose screens under Robolectric. Each test checks the result intent its activity returns, or
 * the activity it starts next, and some also check what it writes to the app database.
 * FakeAudioProvider stands in for the MediaStore audio table with one row, whose file path a test
 * must set before registering it. The server-backed tests depend on the LocalServer that setUp
 * starts: its catalog must hold the category and item names they wait for. Each test launches
 * through ActivityScenario, waits for text with the empty compose rule, clicks, and then reads the
 * scenario result or a shadow's started intent.
 */
package com.jalvomex.editor.slideshow.songs.record.album.ui.videoedit.videoeditmusic

import android.Manifest
import android.app.Activity
import android.app.Application
import android.content.ContentProvider
import android.content.ContentValues
import android.content.pm.PackageManager
import android.database.MatrixCursor
import android.net.Uri
import android.provider.MediaStore
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import com.jalvomex.editor.slideshow.songs.record.album.data.db.AppDatabase
import com.jalvomex.editor.slideshow.songs.record.album.data.db.ImportMusicEntity
import kotlinx.coroutines.runBlocking
import localserver.LocalServer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import java.io.File

/** MediaStore.Audio rows for the test: one 9 s song whose file is [path]. */
class FakeAudioProvider : ContentProvider() {
    override fun onCreate() = true
    /**
     * Answers every query with the same single row, whatever its uri, selection, arguments or sort
     * order, so no filter the activity passes narrows it. The cursor's columns are exactly the
     * caller's projection.
     */
    override fun query(uri: Uri, projection: Array<out String>?, s: String?, a: Array<out String>?, o: String?) =
        MatrixCursor(projection).apply {
            // Values are keyed by column name. The duration is in milliseconds, as MediaStore
            // keeps it, so 9000 is the 9 s that the trim check later expects as 0f to 9f.
            val row = mapOf("_id" to 5L, "title" to "Song A", "artist" to "<unknown>", "duration" to 9000L, "_data" to path)
            // Each requested column is looked up by name, so a column missing from the map yields
            // a null cell. The call needs a non-null projection.
            addRow(projection!!.map { row[it] })
        }
    override fun getType(uri: Uri) = "audio/mpeg"
    /**
     * Writes are accepted and change nothing, so the fake only ever serves its one row.
     */
    override fun insert(uri: Uri, values: ContentValues?) = null
    override fun update(uri: Uri, v: ContentValues?, s: String?, a: Array<out String>?) = 0
    override fun delete(uri: Uri, s: String?, a: Array<out String>?) = 0
    /**
     * Kept in the companion because Robolectric builds the provider instance itself. A test sets
     * it before setupContentProvider and before the activity runs its first query.
     */
    companion object { var path = "" }
}

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class SoundAndLocalMusicTest {
    /**
     * Empty rule: each test starts its own activity through ActivityScenario, and the rule only
     * finds and clicks nodes in whatever Compose content that activity sets.
     */
    @get:Rule val rule = createEmptyComposeRule()
    private val app = ApplicationProvider.getApplicationContext<Application>()

    /**
     * Runs before every test, so the server is up before any activity asks for its catalog.
     */
    @Before fun setUp() { LocalServer.start(); resetAppSingletons() }

    /**
     * Grants the audio permission up front so the list loads without a dialog. It also seeds one
     * imported row, so both the device song and the imported song must reach the list.
     */
    @Test fun localMusicListsDeviceAndImportedSongsAndAddsTheTrimmedSong() {
        // Writes a real file under filesDir and feeds its path to the provider row. The same
        // string is the path the activity must hand back.
        FakeAudioProvider.path = File(app.filesDir, "a.mp3").apply { writeText("mp3") }.path
        // Registered under MediaStore.AUTHORITY, so resolver queries on MediaStore uris reach the
        // fake.
        Robolectric.setupContentProvider(FakeAudioProvider::class.java, MediaStore.AUTHORITY)
        shadowOf(app).grantPermissions(Manifest.permission.READ_MEDIA_AUDIO)
        // runBlocking finishes the insert before launch, so the imported row is already in the
        // database when the activity first reads it.
        runBlocking { AppDatabase.getInstance(app).importMusicDao().insert(ImportMusicEntity(name = "Imported B", filePath = "/i/b.mp3")) }
        // Launched for a result so that s.result later holds the intent the activity finishes
        // with.
        ActivityScenario.launchActivityForResult<LocalMusicActivity>(LocalMusicActivity.createIntent(app)).use { s ->
            rule.waitForText("Imported B")
            rule.onNodeWithText("Song A").performClick()
            rule.onNodeWithText("Add").performClick()
            rule.waitForIdle()
            // s.result waits for the activity to finish, so tapping Add must both pick the song
            // and close the page.
            val data = s.result.resultData
            assertEquals(FakeAudioProvider.path, data.getStringExtra(LocalMusicActivity.KEY_SELECTED_LOCAL_MUSIC_PATH))
            // With no trim made, the expected range is the whole song: 0 to 9000 ms / 1000 = 9 s.
            // The -1 defaults make a missing extra fail the check.
            assertEquals(0f to 9f, data.getFloatExtra(LocalMusicActivity.KEY_SELECTED_LOCAL_MUSIC_TRIM_IN, -1f) to
                data.getFloatExtra(LocalMusicActivity.KEY_SELECTED_LOCAL_MUSIC_TRIM_OUT, -1f))
        }
    }

    /**
     * No permission is granted at launch, so the activity requests it. The test denies it, takes
     * the Settings path, and grants it there.
     */
    @Test fun grantingAudioInSettingsLoadsTheLocalMusic() {
        FakeAudioProvider.path = File(app.filesDir, "a.mp3").apply { writeText("mp3") }.path
        Robolectric.setupContentProvider(FakeAudioProvider::class.java, MediaStore.AUTHORITY)
        ActivityScenario.launch<LocalMusicActivity>(LocalMusicActivity.createIntent(app)).use { s ->
            rule.waitForIdle()
            s.onActivity { a ->   // the user denies the system dialog
                val request = shadowOf(a).lastRequestedPermission
                a.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                    intArrayOf(PackageManager.PERMISSION_DENIED))
            }
            // After a denial the page is expected to offer a Settings action rather than the list.
            rule.waitForText("Settings")
            rule.onNodeWithText("Settings").performClick()
            shadowOf(app).grantPermissions(Manifest.permission.READ_MEDIA_AUDIO)   // granted there, then back
            s.onActivity { a ->
                val settings = shadowOf(a).nextStartedActivityForResult
                // Settings answers with RESULT_CANCELED and no data. Song A can therefore only
                // appear if the activity rechecks the permission when that result arrives.
                shadowOf(a).receiveResult(settings.intent, Activity.RESULT_CANCELED, null)
            }
            rule.waitForText("Song A")
        }
    }

    /**
     * Opens the picker on its sound tab. The server's categories must include Nature and Effects,
     * and Effects must carry id 1.
     */
    @Test fun soundCategoriesFromServerOpenTheirList() {
        val intent = MusicPickerActivity.createIntent(app, MusicPickerActivity.TAB_SOUND)
        ActivityScenario.launchActivityForResult<MusicPickerActivity>(intent).use { s ->
            rule.waitForText("Nature")
            rule.onNodeWithText("Effects").performClick()
            // Tapping a category starts SoundListActivity for a result. The test reads that
            // started intent back from the shadow instead of running the activity.
            s.onActivity { a ->
                val started = shadowOf(a).nextStartedActivityForResult.intent
                // Class name and category id are compared as one pair. The 0 default makes a
                // missing id extra fail.
                assertEquals(SoundListActivity::class.java.name to 1,
                    started.component!!.className to started.getIntExtra(SoundListActivity.EXTRA_CATEGORY_ID, 0))
            }
        }
    }

    /**
     * Category 2 titled Nature must list Nature Sound 1. Adding it must return a local file and
     * write one history row.
     */
    @Test fun soundListDownloadsUnpacksAndAddsTheSoundWithHistory() {
        ActivityScenario.launchActivityForResult<SoundListActivity>(SoundListActivity.createIntent(app, 2, "Nature")).use { s ->
            rule.waitForText("Nature Sound 1")
            rule.onNodeWithText("Nature Sound 1").performClick()
            rule.waitForText("Add")
            rule.onNodeWithText("Add").performClick()
            rule.waitForIdle()
            val path = s.result.resultData.getStringExtra(SoundListActivity.KEY_SELECTED_SOUND_PATH)!!
            // The path itself is the failure message. It must name a non-empty file and contain
            // sound_201, which ties it to the id checked below.
            assertTrue(path, File(path).length() > 0 && path.contains("sound_201"))
            val dao = AppDatabase.getInstance(app).historySoundDao()
            // The history write can land after the result is set, so it is polled for up to 5 s
            // instead of read once.
            rule.waitUntil(5_000) { runBlocking { dao.queryAll() }.isNotEmpty() }
            // single() fails on zero rows or on several, so one add must write exactly one history
            // entry, for sound 201.
            assertEquals(201, runBlocking { dao.queryAll() }.single().soundId)
        }
    }

    /**
     * An item not yet downloaded shows a ↓ suffix. The first tap downloads it and removes the
     * suffix, and the second tap on the plain title picks it.
     */
    @Test fun transitionsFromServerDownloadThenPick() {
        val intent = MusicPickerActivity.createIntent(app, MusicPickerActivity.TAB_TRANSITION)
        ActivityScenario.launchActivityForResult<MusicPickerActivity>(intent).use { s ->
            rule.waitForText("Basic")
            rule.onNodeWithText("Basic").performClick()
            rule.waitForText("Basic Transition 1 ↓")
            rule.onNodeWithText("Basic Transition 1 ↓").performClick()   // first tap downloads
            rule.waitForText("Basic Transition 1")
            rule.onNodeWithText("Basic Transition 1").performClick()
            rule.waitForIdle()
            assertEquals(Activity.RESULT_OK, s.result.resultCode)
            // The transition comes back as an int id, not a file path; 0 is the default when the
            // extra is missing.
            assertEquals(101, s.result.resultData.getIntExtra(MusicPickerActivity.KEY_SELECTED_TRANSITION_ID, 0))
        }
    }

    @Test fun backOnTheTransitionCategoriesLeavesThePicker() {
        val intent = MusicPickerActivity.createIntent(app, MusicPickerActivity.TAB_TRANSITION)
        ActivityScenario.launchActivityForResult<MusicPickerActivity>(intent).use { s ->
            rule.waitForText("Basic")
            rule.onAllNodes(hasClickAction()).onFirst().performClick()   // the nav bar's back arrow
            rule.waitForIdle()
            // Back on the category level finishes the picker itself; it does not stay open on
            // another screen.
            s.onActivity { assertTrue(it.isFinishing) }
        }
    }
}
