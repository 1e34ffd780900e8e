/*
 * Checks the lists of MainActivity's studio screen over a real Room database: AI music, AI video,
 * drafts and exported videos, paging of the export list, the empty state, and the item actions.
 * Each test seeds DAO rows, opens the screen by tapping text labels, and checks the UI, the
 * database and the intents the activity started. Item actions go through the menu helper, which
 * expects the "More" button to start TimelineMenuActivity for a result and then feeds that result
 * back with a chosen code. The shared activity field is set by openStudio, which must therefore
 * run before nextStarted or menu.
 */
package com.jalvomex.editor.slideshow.songs.record.album.ui.studio

import android.app.Activity
import android.content.Intent
import androidx.compose.ui.test.hasScrollAction
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollToIndex
import androidx.compose.ui.test.performTextReplacement
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import com.jalvomex.editor.slideshow.songs.record.album.App
import com.jalvomex.editor.slideshow.songs.record.album.MainActivity
import com.jalvomex.editor.slideshow.songs.record.album.data.db.AppDatabase
import com.jalvomex.editor.slideshow.songs.record.album.data.db.DraftVideoEntity
import com.jalvomex.editor.slideshow.songs.record.album.data.db.ExportVideoEntity
import com.jalvomex.editor.slideshow.songs.record.album.ui.videoedit.videoplayer.VideoPlayerActivity
import com.jalvomex.editor.slideshow.songs.record.album.ui.videoedit.videotimelineviewcontroller.timelineviewcontroller.timelinemainvc.VideoEditActivity
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import localserver.LocalServer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.BeforeClass
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** The STUDIO tab of MainActivity over a real Room database: lists, paging, empty state and item jobs. */
@RunWith(RobolectricTestRunner::class)
class StudioScreenTest {
    @get:Rule val rule = createEmptyComposeRule()
    private val app get() = ApplicationProvider.getApplicationContext<App>()
    private val db get() = AppDatabase.getInstance(app)
    /**
     * Assigned in openStudio's onActivity callback; helpers that read it must run afterwards.
     */
    private lateinit var activity: Activity

    companion object {
        @JvmStatic @BeforeClass fun server() { LocalServer.start() }
    }

    /** Each test starts from empty tables (the database instance outlives the test's application). */
    @Before fun clean() {
        // Room refuses clearAllTables on the main thread, hence the IO dispatcher.
        runBlocking(Dispatchers.IO) { db.clearAllTables() }
        // FileProvider keeps the first test's data directories in a static cache.
        (androidx.core.content.FileProvider::class.java.getDeclaredField("sCache").apply { isAccessible = true }.get(null) as MutableMap<*, *>).clear()
    }

    /**
     * Taps "hp298" and then each label in tabs in order, each of which must be visible once the
     * previous tap has taken effect.
     */
    private fun openStudio(vararg tabs: String) {
        ActivityScenario.launch(MainActivity::class.java).onActivity { activity = it }
        (listOf("hp298") + tabs).forEach { rule.onNodeWithText(it).performClick() }
        rule.waitForIdle()
    }

    /**
     * Unlike the other helpers, it does not idle after the click; callers wait on their own.
     */
    private fun tap(text: String) = rule.onNodeWithText(text).performClick()
    /**
     * Waits up to 5000 ms for at least one node with the exact text.
     */
    private fun waitText(text: String) = rule.waitUntil(5000) { rule.onAllNodesWithText(text).fetchSemanticsNodes().isNotEmpty() }
    private fun waitFor(cond: () -> Boolean) = rule.waitUntil(5000) { rule.waitForIdle(); cond() }
    /**
     * Pops the started intent from the shadow's queue, so each call consumes one start.
     */
    private fun nextStarted(): Intent = shadowOf(activity).nextStartedActivity

    /** Answers the item menu (TimelineMenuActivity) that the more button opened with [code]. */
    private fun menu(code: Int) {
        // Searches the unmerged tree, where the icon is its own node.
        rule.onNodeWithContentDescription("More", useUnmergedTree = true).performClick()
        rule.waitForIdle()
        val menu = shadowOf(activity).nextStartedActivityForResult
        assertEquals(TimelineMenuActivity::class.java.name, menu.intent.component?.className)
        // The menu activity's result code is the action chosen; no data is sent back.
        shadowOf(activity).receiveResult(menu.intent, code, null)
        rule.waitForIdle()
    }

    @Test
    fun listsAllFourKindsPagesAndShowsEmptyState() {
        runBlocking {
            // One AI music row and one status 0 AI video row, which the default list shows as
            // FAILED.
            db.aiMusicDao().insert(com.jalvomex.editor.slideshow.songs.record.album.data.db.AiMusicEntity(musicTitle = "Song A", netWorkStatus = 1))
            db.aiVideoDao().insert(com.jalvomex.editor.slideshow.songs.record.album.data.db.AiVideoEntity(function = "texttovideo", netWorkStatus = 0))
            // 21 exports with saveTime 1000 to 1020, so "Video 20" is the newest and "Video 0" the
            // oldest.
            repeat(21) { db.exportVideoDao().insert(ExportVideoEntity(assetUrl = "/v$it.mp4", nameStr = "Video $it", saveTime = 1000L + it)) }
        }
        openStudio()
        waitText("FAILED")
        tap("fp283"); waitText("Song A")
        tap("hp774"); tap("fp615"); waitText("Video 20")
        // The first page holds 20 rows; reaching its end (the footer) loads the 21st, oldest one.
        assertTrue(rule.onAllNodesWithText("Video 0").fetchSemanticsNodes().isEmpty())
        // Index 20 is the footer after the 20 loaded rows; scrolling fails until the list has that
        // many items, so it is retried until it succeeds.
        rule.waitUntil(5000) { runCatching { rule.onNode(hasScrollAction()).performScrollToIndex(20) }.isSuccess }   // the footer follows the page
        waitText("Video 0")
        // The drafts list has no rows and shows the empty state.
        tap("fp614"); waitText("Create now")
        tap("Create now")
        // After "Create now" the drafts label disappears, so the screen has been left.
        rule.waitUntil(5000) { rule.onAllNodesWithText("fp614").fetchSemanticsNodes().isEmpty() }
    }

    @Test
    fun draftOpensInEditorRenamesDuplicatesAndDeletes() {
        val file = File(app.filesDir, "draft1").apply { writeText("draft") }
        // A draft whose path points at a real file, which the editor intent must carry.
        runBlocking { db.draftVideoDao().insert(DraftVideoEntity(draftPath = file.path, nameStr = "Trip", duration = 5f)) }
        openStudio("hp774", "fp614")
        waitText("Trip")
        tap("Trip")
        rule.waitForIdle()
        val edit = nextStarted()
        assertEquals(VideoEditActivity::class.java.name, edit.component?.className)
        // Looks through every extra for the draft path instead of relying on a fixed key.
        assertTrue(edit.extras!!.keySet().any { @Suppress("DEPRECATION") edit.extras!!.get(it) == file.path })

        menu(TimelineMenuActivity.RESULT_RENAME)
        rule.onNode(androidx.compose.ui.test.hasSetTextAction()).performTextReplacement("Holiday")
        tap("Save")
        waitText("Holiday")
        // The new name is stored on the row found by its draft path.
        assertEquals("Holiday", runBlocking { db.draftVideoDao().findByDraftPath(file.path)?.nameStr })

        menu(TimelineMenuActivity.RESULT_DUPLICATE)
        // Duplicating adds a second row, shown with the " Copy" suffix.
        waitFor { runBlocking { db.draftVideoDao().queryAll().size } == 2 }
        waitText("Holiday Copy")

        // Multi-select: select all, delete, confirm.
        tap("Select"); tap("Select all"); tap("Delete (2)"); tap("Confirm")
        waitFor { runBlocking { db.draftVideoDao().queryAll().isEmpty() } }
        waitText("Create now")
    }

    @Test
    fun exportedVideoPlaysSharesRenamesAndDeletes() {
        val video = File(app.filesDir, "out.mp4").apply { writeText("mp4") }
        // An export without saveTime, whose path is the file the player and share actions use.
        runBlocking { db.exportVideoDao().insert(ExportVideoEntity(assetUrl = video.path, nameStr = "Clip")) }
        openStudio("hp774", "fp615")
        waitText("Clip")
        tap("Clip")
        rule.waitForIdle()
        val play = nextStarted()
        assertEquals(VideoPlayerActivity::class.java.name, play.component?.className)

        menu(TimelineMenuActivity.RESULT_SHARE)
        val chooser = nextStarted()
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        @Suppress("DEPRECATION")
        val send = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals("video/*", send.type)

        menu(TimelineMenuActivity.RESULT_RENAME)
        rule.onNode(androidx.compose.ui.test.hasSetTextAction()).performTextReplacement("Final")
        tap("Save")
        waitText("Final")
        assertEquals("Final", runBlocking { db.exportVideoDao().findByAssetUrl(video.path)?.nameStr })

        // Deletion needs confirmation; then the row is gone from both the database and the list.
        menu(TimelineMenuActivity.RESULT_DELETE)
        tap("Confirm")
        waitFor { runBlocking { db.exportVideoDao().queryAll().isEmpty() } }
        assertTrue(rule.onAllNodesWithText("Final").fetchSemanticsNodes().isEmpty())
    }
}
