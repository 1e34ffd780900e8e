/*
 * Runs AiMusicActivity through a compose rule against the local server. It creates an instrumental
 * song and a song with AI-written lyrics, checks the stored rows and the result page's save
 * action, and then checks that a song started while another one is in the background is also
 * completed. tap, shown and field locate nodes by visible text or hint. started and createSong
 * wait for the export page, whose intent carries the downloaded file's path and the song title.
 * Each test calls AiTestSupport.points first, so the backend and balance are set before any Create
 * click.
 */
package com.jalvomex.editor.slideshow.songs.record.album.ui.aimusic

import android.content.Intent
import android.os.Looper
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.test.hasAnyDescendant
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performSemanticsAction
import androidx.compose.ui.test.performTextInput
import com.jalvomex.editor.slideshow.songs.record.album.R
import com.jalvomex.editor.slideshow.songs.record.album.data.db.AppDatabase
import com.jalvomex.editor.slideshow.songs.record.album.ui.AiTestSupport
import java.io.File
import java.time.Duration
import kotlinx.coroutines.runBlocking
import localserver.AiBackend
import localserver.LocalServer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** AI music (J1), AI lyrics (J2) and the music result page (J8). */
@RunWith(RobolectricTestRunner::class)
class AiMusicTest {
    @get:Rule val rule = createAndroidComposeRule<AiMusicActivity>()

    companion object {
        @JvmStatic @BeforeClass fun server() { LocalServer.start() }
    }

    /**
     * Text is matched as a substring, and only the first match is clicked.
     */
    private fun tap(text: String) = rule.onAllNodesWithText(text, substring = true).onFirst().performClick().also { rule.waitForIdle() }
    private fun shown(text: String) = rule.onAllNodesWithText(text, substring = true).fetchSemanticsNodes().isNotEmpty()
    /** The text field showing the hint [hint]. */
    private fun field(hint: String) = rule.onNode(hasSetTextAction() and hasAnyDescendant(hasText(hint)), useUnmergedTree = true)
    private fun started(timeoutMs: Long = 60_000): Intent {
        var next: Intent? = null
        rule.waitUntil(timeoutMs) { next = shadowOf(rule.activity).nextStartedActivity; next != null }
        return next!!
    }

    /** Creates a song and checks the result page gets the downloaded file; returns the page's intent. */
    private fun createSong(): Intent {
        tap("Create")
        val result = started()
        assertEquals(AiMusicExportActivity::class.java.name, result.component!!.className)
        // The result page must receive a path to a non-empty local file.
        assertTrue(File(result.getStringExtra("key_music_local_path")!!).length() > 0)
        return result
    }

    @Test fun instrumentalAndLyricsSongsWithAiLyricsOpenTheResultPage() {
        AiTestSupport.points(500)
        // Four Next clicks step through the first-use guide.
        repeat(4) { tap("Next") } // first-use guide
        field("Describe the music").performTextInput("calm piano")
        val instrumental = createSong()
        assertEquals("calm piano", instrumental.getStringExtra("key_music_title"))
        // first() checks whichever row queryAll returns first.
        val row = runBlocking { AppDatabase.getInstance(rule.activity).aiMusicDao().queryAll().first() }
        assertEquals(1 to "[Instrumental]", row.netWorkStatus to row.lyricsStr)

        tap("Lyrics")
        field("Lyrics").performTextInput("sun and rain")
        tap("AI write")
        // Waits up to 40 s for "[Verse]" to appear in the AI-written lyrics.
        rule.waitUntil(40_000) { shown("[Verse]") }
        createSong()

        // the result page: save asks for a document to write the mp3 to
        val page = Robolectric.buildActivity(AiMusicExportActivity::class.java, instrumental).setup().get()
        rule.onNodeWithText(page.getString(R.string.hp334)).performSemanticsAction(SemanticsActions.OnClick)
        rule.waitForIdle()
        // generateSequence drains the queued for-result starts until none are left, and any()
        // stops at the first document request.
        val requests = generateSequence { shadowOf(page).nextStartedActivityForResult?.intent }
        assertTrue(requests.any { it.action == Intent.ACTION_CREATE_DOCUMENT })
    }

    @Test fun songCreatedWhileAnotherIsInTheBackgroundIsMadeToo() {
        AiTestSupport.points(500)
        // This is set after points(), because points() resets the value to 1.
        AiBackend.runningPolls = 4
        repeat(4) { if (shown("Next")) tap("Next") } // first-use guide, where an earlier case has not finished it
        field("Describe the music").performTextInput("calm piano")
        val dao = AppDatabase.getInstance(rule.activity).aiMusicDao()
        // The count is taken as a baseline, so the check expects before + 2 rather than an
        // absolute number.
        val before = runBlocking { dao.queryAll() }.size
        tap("Create")
        val background = rule.activity.getString(R.string.hp284)
        // The hp284 text must be showing before it is tapped; tapping it lets Create be pressed
        // again while the first song keeps running.
        rule.waitUntil(40_000) { shown(background) }
        tap(background)
        tap("Create")
        // the second song is queued behind the first: time has to pass on the main looper for WorkManager to start it
        rule.waitUntil(90_000) {
            // idleFor moves the looper clock forward by 1 s on every poll; both new rows must
            // exist and both must have netWorkStatus 1.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
            runBlocking { dao.queryAll() }.let { rows -> rows.size == before + 2 && rows.all { it.netWorkStatus == 1 } }
        }
    }
}
