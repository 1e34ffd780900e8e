/*
 * Checks that the player activity plays the file uri it is given and closes on its Close button,
 * and that it finishes at once when started without a uri. The PlayerView is found by walking the
 * activity's view tree, and its player is then inspected directly.
 */
package com.jalvomex.editor.slideshow.songs.record.album.ui.videoedit.videoplayer

import android.app.Application
import android.content.Intent
import android.net.Uri
import android.view.View
import android.view.ViewGroup
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.performClick
import androidx.media3.ui.PlayerView
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import java.io.File

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class VideoPlayerActivityTest {
    @get:Rule val rule = createEmptyComposeRule()
    private val app = ApplicationProvider.getApplicationContext<Application>()

    /**
     * Depth-first search: returns this view if it is a PlayerView, otherwise the first match among
     * its children in order, or null when there is none.
     */
    private fun View.findPlayerView(): PlayerView? = this as? PlayerView
        ?: (this as? ViewGroup)?.let { g -> (0 until g.childCount).firstNotNullOfOrNull { g.getChildAt(it).findPlayerView() } }

    @Test fun playsTheGivenFileAndCloses() {
        // The file only has to exist. Its three bytes are not real video, and the test checks the
        // media item's uri and play flag, not decoding.
        val uri = Uri.fromFile(File(app.filesDir, "out.mp4").apply { writeText("mp4") })
        ActivityScenario.launch<VideoPlayerActivity>(VideoPlayerActivity.newIntent(app, uri)).use { scenario ->
            scenario.onActivity { activity ->
                val player = activity.window.decorView.findPlayerView()!!.player!!
                assertEquals(uri, player.currentMediaItem!!.localConfiguration!!.uri)
                assertTrue(player.playWhenReady)
            }
            rule.onNodeWithContentDescription("Close").performClick()
            scenario.onActivity { assertTrue(it.isFinishing) }
        }
    }

    @Test fun noUriClosesAtOnce() {
        // A plain intent without the uri extra. By the time launch returns, the activity must
        // already be destroyed.
        ActivityScenario.launch<VideoPlayerActivity>(Intent(app, VideoPlayerActivity::class.java)).use { scenario ->
            assertEquals(androidx.lifecycle.Lifecycle.State.DESTROYED, scenario.state)
        }
    }
}
