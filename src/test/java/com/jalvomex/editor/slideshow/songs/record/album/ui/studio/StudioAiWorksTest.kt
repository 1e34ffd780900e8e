/*
 * Drives the AI video and AI music cards of MainActivity's studio screen against the real Room
 * database, the WorkManager prepared by AiTestSupport and a local server started once per class.
 * Each test seeds rows through the DAOs, opens the screen by tapping text labels, then works the
 * Compose tree and checks the database, WorkManager or the intents the activity started. All
 * helpers share the lateinit activity, so openStudio must run before started() or the view model
 * lookup. Every wait polls with a 5 s ceiling and idles Compose on each poll, so database flows
 * have reached the UI before a condition is read.
 */
package com.jalvomex.editor.slideshow.songs.record.album.ui.studio

import android.app.Activity
import android.content.Intent
import androidx.activity.ComponentActivity
import android.graphics.Bitmap
import android.graphics.Canvas
import android.net.Uri
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextReplacement
import androidx.lifecycle.ViewModelProvider
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import androidx.work.OneTimeWorkRequestBuilder
import androidx.work.WorkManager
import com.jalvomex.editor.slideshow.songs.record.album.App
import com.jalvomex.editor.slideshow.songs.record.album.MainActivity
import com.jalvomex.editor.slideshow.songs.record.album.data.db.AiMusicEntity
import com.jalvomex.editor.slideshow.songs.record.album.data.db.AiVideoEntity
import com.jalvomex.editor.slideshow.songs.record.album.data.db.AppDatabase
import com.jalvomex.editor.slideshow.songs.record.album.network.worker.AiMusicWorker
import com.jalvomex.editor.slideshow.songs.record.album.ui.AiTestSupport
import com.jalvomex.editor.slideshow.songs.record.album.network.worker.MagicFxWorker
import com.jalvomex.editor.slideshow.songs.record.album.ui.aimusic.AiMusicActivity
import com.jalvomex.editor.slideshow.songs.record.album.ui.magicfx.export.MagicFxExportActivity
import com.jalvomex.editor.slideshow.songs.record.album.ui.share.VideoShareActivity
import java.io.File
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import localserver.LocalServer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.BeforeClass
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.util.DataSource

/** AI works of the STUDIO tab (AI video and AI music), driven through MainActivity. */
@RunWith(RobolectricTestRunner::class)
class StudioAiWorksTest {
    /**
     * An empty rule because ActivityScenario launches the activities; the rule only finds and
     * drives whatever Compose content is on screen.
     */
    @get:Rule val rule = createEmptyComposeRule()
    /**
     * A getter, so each access returns the application of the test that is running.
     */
    private val app get() = ApplicationProvider.getApplicationContext<App>()
    private val db get() = AppDatabase.getInstance(app)
    /**
     * Assigned inside openStudio's onActivity callback; reading it before that throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var activity: Activity

    companion object {
        /**
         * Runs once for the class, before the first test, so every screen that loads from the
         * network finds the server up.
         */
        @JvmStatic @BeforeClass fun server() { LocalServer.start() }
    }

    /** Each test starts from empty tables (the database instance outlives the test's application). */
    @Before fun setUp() {
        // Room rejects clearAllTables on the main thread, hence the IO dispatcher; runBlocking
        // still makes the test wait until the tables are empty.
        runBlocking(Dispatchers.IO) { db.clearAllTables() }
        AiTestSupport.workManager()
        // FileProvider keeps the first test's data directories in a static cache.
        (androidx.core.content.FileProvider::class.java.getDeclaredField("sCache").apply { isAccessible = true }.get(null) as MutableMap<*, *>).clear()
    }

    /**
     * Taps "hp298" and then each label in tabs, in that order, so each label must be on screen
     * once the previous tap has taken effect.
     */
    private fun openStudio(vararg tabs: String) {
        ActivityScenario.launch(MainActivity::class.java).onActivity { activity = it }
        (listOf("hp298") + tabs).forEach { rule.onNodeWithText(it).performClick() }
        rule.waitForIdle()
    }

    /**
     * Idles after the click so the next lookup sees the recomposed tree.
     */
    private fun tap(text: String) = rule.onNodeWithText(text).performClick().also { rule.waitForIdle() }
    /**
     * Throws ComposeTimeoutException if cond is still false after 5000 ms.
     */
    private fun waitFor(cond: () -> Boolean) = rule.waitUntil(5000) { rule.waitForIdle(); cond() }
    /**
     * Looks in the merged tree for an exact text match; true as soon as one node matches.
     */
    private fun shown(text: String) = rule.onAllNodesWithText(text).fetchSemanticsNodes().isNotEmpty()
    /**
     * Pops the intent from the shadow's queue, so two calls return two different starts.
     */
    private fun started(): Intent = shadowOf(activity).nextStartedActivity

    @Test
    fun aiVideoOpensResultThenSharePageClearsRedPointAndDeletes() {
        // The file needs to exist only at resultVideoPath; its bytes are never played.
        val path = File(app.filesDir, "ai.mp4").apply { writeText("mp4") }.path
        // Status 1 with isNew set is the row that carries the "New" badge, which the clicks below
        // clear.
        val id = runBlocking { db.aiVideoDao().insert(AiVideoEntity(function = "texttovideo", netWorkStatus = 1, resultVideoPath = path, isNew = true)) }
        openStudio()
        waitFor { rule.onAllNodesWithContentDescription("New").fetchSemanticsNodes().isNotEmpty() }
        // A second video arrives while the grid shows the first, and the window draws before the tab recomposes.
        val studio = ViewModelProvider(activity as ComponentActivity)[StudioViewModel::class.java]
        // With the clock held the tab cannot recompose, so the manual draw below happens while the
        // grid still shows only the first video.
        rule.mainClock.autoAdvance = false
        runBlocking { db.aiVideoDao().insert(AiVideoEntity(function = "effect", netWorkStatus = 0)) }
        // Waits on the view model's list rather than the UI, because the frozen clock keeps the UI
        // from changing.
        AiTestSupport.waitFor { studio.aiVideoList.value.size == 2 }
        // Draws the whole window into an offscreen bitmap of its own size, the draw the existing
        // comment refers to; a zero width or height would make createBitmap throw.
        activity.window.decorView.let { it.draw(Canvas(Bitmap.createBitmap(it.width, it.height, Bitmap.Config.ARGB_8888))) }
        rule.mainClock.autoAdvance = true
        // "Delete" belongs to the second, status 0 row, so seeing it proves the grid caught up
        // once the clock runs again.
        waitFor { shown("Delete") }
        // A new result opens the result (export) page and is marked viewed: the red point clears.
        rule.onNodeWithContentDescription("AI video").performClick()
        // Waits for the database to drop the new flag before checking the intent, so the result
        // page has been started by then.
        waitFor { runBlocking { !db.aiVideoDao().hasNewSuccessItems() } }
        // The first tap on a new result starts the export page, not the share page.
        assertEquals(MagicFxExportActivity::class.java.name, started().component?.className)
        waitFor { rule.onAllNodesWithContentDescription("New").fetchSemanticsNodes().isEmpty() }
        // Once viewed it opens the share page.
        rule.onNodeWithContentDescription("AI video").performClick()
        // Peeking leaves the intent queued, so started() below still returns it.
        waitFor { shadowOf(activity).peekNextStartedActivity() != null }
        assertEquals(VideoShareActivity::class.java.name, started().component?.className)
        // The failed one is deleted from its cell.
        tap("Delete")
        // Only the first row's id remains: the status 0 row was deleted and the viewed result was
        // kept.
        waitFor { runBlocking { db.aiVideoDao().queryAll().map { it.id } } == listOf(id) }
    }

    @Test
    fun aiVideoRetryIsCappedThenRefusedForPoints() {
        // The account starts with no points, which the final refusal depends on.
        AiTestSupport.points(0)
        // A status 0 row with a prompt and category, so its cell offers Retry.
        val id = runBlocking { db.aiVideoDao().insert(AiVideoEntity(function = "texttovideo", netWorkStatus = 0, prompt = "a cat", categoryId = "texttovideonew_aiqi")) }
        val wm = WorkManager.getInstance(app)
        // A queued magicfx job fills the single slot of a non-VIP user.
        val blocker = OneTimeWorkRequestBuilder<MagicFxWorker>().addTag("magicfx").setInitialDelay(1, TimeUnit.HOURS).build()
        // Blocks until WorkManager has recorded the job, so the slot is taken before the screen
        // opens.
        wm.enqueue(blocker).result.get()
        openStudio()
        waitFor { shown("Retry") }
        tap("Retry")
        waitFor { shown("Too many tasks") }
        // The refused retry leaves the row's status as it was.
        assertEquals(0, runBlocking { db.aiVideoDao().queryById(id)!!.netWorkStatus })
        tap("OK")
        // Waits for the cancellation to land before the second Retry, so the slot is free when it
        // is tapped.
        wm.cancelWorkById(blocker.id).result.get()
        tap("Retry")
        // With the slot free the row is requeued; its MagicFxWorker job reaches the AI service, which
        // refuses it because this user has no points, and the row is failed again.
        AiTestSupport.waitFor { wm.getWorkInfosByTag("magicfx").get().any { it.id != blocker.id && it.state.isFinished } }
        // single throws unless the retry enqueued exactly one new magicfx job.
        val job = wm.getWorkInfosByTag("magicfx").get().single { it.id != blocker.id }
        // The worker puts the service's error code in its output; 0 is only the default when the
        // key is absent.
        assertEquals(1406, job.outputData.getInt(MagicFxWorker.KEY_POINTS_ERROR_CODE, 0))
        assertEquals(0, runBlocking { db.aiVideoDao().queryById(id)!!.netWorkStatus })
        // The slot limit dialog does not come back on the second attempt.
        assertFalse(shown("Too many tasks"))
    }

    @Test
    fun aiMusicPlaysSavesSharesRenamesReEditsAndDeletes() {
        val audio = File(app.filesDir, "song.mp3").apply { writeText("mp3") }
        // Gives ShadowMediaPlayer a 3000 ms duration and no preparation delay for this path, so
        // playback can start on a file that holds only text.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(audio.path), ShadowMediaPlayer.MediaInfo(3000, 0))
        val id = runBlocking { db.aiMusicDao().insert(AiMusicEntity(musicTitle = "Song A", netWorkStatus = 1, musicLocalPath = audio.path)) }
        openStudio("fp283")
        waitFor { shown("Song A") }
        tap("Song A")
        // The "Pause" description appears only while the song is playing.
        waitFor { rule.onAllNodesWithContentDescription("Pause").fetchSemanticsNodes().isNotEmpty() }
        // The same tap also marks the row as seen.
        waitFor { runBlocking { db.aiMusicDao().queryById(id)!!.isClickSeeIt } }

        // Opens the card's "More" menu and picks the item with that text.
        fun menu(item: String) { rule.onNodeWithContentDescription("More").performClick(); tap(item) }
        menu("hp334") // save: the document picker gets the title, then the file is written to the pick
        // The save item asks the document picker for a target and waits for its result.
        val pick = shadowOf(activity).nextStartedActivityForResult
        assertEquals(Intent.ACTION_CREATE_DOCUMENT, pick.intent.action)
        val target = File(app.cacheDir, "picked.mp3")
        // Answers the picker with a file Uri in the cache directory, so the written copy can be
        // read back.
        shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(target)))
        // The copy holds the same three characters as the source file.
        waitFor { target.exists() && target.readText() == "mp3" }

        menu("hp604")
        val chooser = started()
        // The chooser wraps the send intent, whose type must be audio.
        @Suppress("DEPRECATION")
        assertEquals("audio/*", chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!.type)

        menu("fp601")
        // The rename dialog has a single editable field, found by its set text action.
        rule.onNode(hasSetTextAction()).performTextReplacement("Song B")
        tap("Save")
        waitFor { runBlocking { db.aiMusicDao().queryById(id)!!.musicTitle } == "Song B" }

        menu("hp594")
        // Re-edit opens AiMusicActivity with the row's id; -1 would mean the extra is missing.
        val reEdit = started()
        assertEquals(AiMusicActivity::class.java.name, reEdit.component?.className)
        assertEquals(id, reEdit.getLongExtra(AiMusicActivity.KEY_ENTITY_ID, -1))

        menu("hp601")
        // Deletion needs confirmation; afterwards queryById returns null.
        tap("Confirm")
        waitFor { runBlocking { db.aiMusicDao().queryById(id) } == null }
    }

    @Test
    fun aiMusicRetryRequeuesTheWorker() {
        // A failed row with a song style, so its card shows Retry.
        val id = runBlocking { db.aiMusicDao().insert(AiMusicEntity(musicTitle = "Song F", netWorkStatus = 0, songStyle = "pop")) }
        openStudio("fp283")
        waitFor { shown("Retry") }
        tap("Retry")
        val wm = WorkManager.getInstance(app)
        // WorkManager tags every request with its worker's class name, so any enqueued
        // AiMusicWorker job shows up here.
        waitFor { wm.getWorkInfosByTag(AiMusicWorker::class.java.name).get().isNotEmpty() }
        // Retry requeues work for the existing row rather than removing it.
        assertTrue(runBlocking { db.aiMusicDao().queryById(id) } != null)
    }
}
