/*
 * Drives MainActivity under Robolectric through its Compose UI, checking that tapping tabs changes
 * MainViewModel's selected tab, that a StudioRedPointEvent posted on the EventBus turns on the
 * studio red point, and that the banner, tool cards and icon buttons each start the expected
 * activity. LocalServer is started once for the class before any activity exists. Each test first
 * lets the delayed launch display run with its paywall skipped. State is read from the activity's
 * MainViewModel and launches from the activity's shadow. Launches arrive through the main looper,
 * so waitStarted polls for them.
 */
package com.jalvomex.editor.slideshow.songs.record.album.ui.main

import android.os.Looper
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.lifecycle.ViewModelProvider
import com.jalvomex.editor.slideshow.songs.record.album.MainActivity
import com.jalvomex.editor.slideshow.songs.record.album.data.db.AiVideoEntity
import com.jalvomex.editor.slideshow.songs.record.album.data.db.AppDatabase
import com.jalvomex.editor.slideshow.songs.record.album.event.StudioRedPointEvent
import com.jalvomex.editor.slideshow.songs.record.album.launch.LaunchDisplayManager
import com.jalvomex.editor.slideshow.songs.record.album.ui.ailab.TextToVideoActivity
import com.jalvomex.editor.slideshow.songs.record.album.ui.aimusic.AiMusicActivity
import com.jalvomex.editor.slideshow.songs.record.album.ui.magicfx.component.AiVideoNotificationManager
import com.jalvomex.editor.slideshow.songs.record.album.ui.magicfx.export.MagicFxExportActivity
import com.jalvomex.editor.slideshow.songs.record.album.ui.magicfx.model.MagicFxItemModel
import com.jalvomex.editor.slideshow.songs.record.album.ui.magicfx.upload.MagicFxUploadActivity
import com.jalvomex.editor.slideshow.songs.record.album.ui.pointstask.PointsTaskActivity
import com.jalvomex.editor.slideshow.songs.record.album.ui.subscribe.SubscribeActivity
import com.jalvomex.editor.slideshow.songs.record.album.ui.videoedit.albumview.AlbumViewActivity
import kotlinx.coroutines.runBlocking
import localserver.LocalServer
import org.greenrobot.eventbus.EventBus
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.BeforeClass
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class MainScreenTest {
    companion object {
        @JvmStatic @BeforeClass fun server() { LocalServer.start() }
    }

    @get:Rule val rule = createAndroidComposeRule<MainActivity>()

    // the launch display (500 ms after start) runs now, without its promote paywall (as after a deep link)
    @Before fun launchDisplayWithoutPaywall() {
        // The flag is set before the looper advances, so it is in place when the delayed display
        // runs; idleFor(1 s) moves past the 500 ms delay.
        LaunchDisplayManager.skipOnce = true
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
    }

    /**
     * Looks up the activity's existing MainViewModel on every read instead of holding one, so each
     * assert sees current state.
     */
    private val vm get() = ViewModelProvider(rule.activity)[MainViewModel::class.java]

    /**
     * Several nodes can carry a tab's title text, so only the first match is clicked.
     */
    private fun tab(tab: MainTab) = rule.onAllNodesWithText(rule.activity.getString(tab.titleRes)).onFirst().performClick()

    /**
     * Polls for up to 5 s: each pass runs queued main-looper work, then takes and removes the next
     * started intent from the shadow activity, sleeping 20 ms between passes. Removing the intent
     * means consecutive calls each see only the next launch. If nothing starts, error() fails the
     * test instead of letting it hang.
     */
    private fun waitStarted(): android.content.Intent {
        val end = System.currentTimeMillis() + 5000
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            shadowOf(rule.activity).nextStartedActivity?.let { return it }
            Thread.sleep(20)
        }
        error("nothing started")
    }

    @Test fun tabsSwitchRedPointFollowsEventsAndBannerOpensResult() {
        assertEquals(MainTab.HOME, vm.selectedTab.value)
        tab(MainTab.TOOLS); assertEquals(MainTab.TOOLS, vm.selectedTab.value)
        tab(MainTab.HOME); assertEquals(MainTab.HOME, vm.selectedTab.value)

        // waitForIdle lets the event's delivery and the recomposition settle before
        // showStudioRedPoint is read.
        EventBus.getDefault().post(StudioRedPointEvent(true))
        rule.waitForIdle()
        assertTrue(vm.showStudioRedPoint.value)

        // the in-app banner of a finished AI video opens its result and then the studio tab
        val id = runBlocking { AppDatabase.getInstance(rule.activity).aiVideoDao().insert(AiVideoEntity(resultVideoPath = "/r/v.mp4", function = "frame")) }
        // show() gets the id returned by insert; tapping the banner text hp779 must then start the
        // export screen with a MagicFxItemModel whose resultVideoPath is /r/v.mp4.
        AiVideoNotificationManager.show(id)
        rule.onNodeWithText("hp779").performClick()
        val result = waitStarted()
        assertEquals(MagicFxExportActivity::class.java.name, result.component!!.className)
        assertEquals("/r/v.mp4", result.getParcelableExtra<MagicFxItemModel>(MagicFxExportActivity.KEY_MODEL)!!.resultVideoPath)
        // The switch to STUDIO is checked only after waitForIdle, once the export launch has been
        // taken.
        rule.waitForIdle()
        assertEquals(MainTab.STUDIO, vm.selectedTab.value)
    }

    @Test fun toolsCardsAndButtonsOpenTheirScreens() {
        tab(MainTab.TOOLS)
        // Each pair maps a card title to the activity it must start; two different titles both
        // lead to MagicFxUploadActivity.
        val cards = listOf(
            "hp772" to AlbumViewActivity::class.java, "fp283" to AiMusicActivity::class.java,
            "hp687" to TextToVideoActivity::class.java, "hp537" to MagicFxUploadActivity::class.java,
            "hp569" to MagicFxUploadActivity::class.java,
        )
        for ((title, screen) in cards) {
            // performScrollTo brings cards below the fold into view before the click; the title is
            // the assert message, so a failure names the card.
            rule.onNodeWithText(title).performScrollTo().performClick()
            assertEquals(title, screen.name, waitStarted().component!!.className)
        }
        // These two buttons are found by content description, not by visible text.
        rule.onNodeWithContentDescription("Task").performClick()
        assertEquals(PointsTaskActivity::class.java.name, waitStarted().component!!.className)
        // not VIP: the points button leads to the subscription page
        rule.onNodeWithContentDescription("Points").performClick()
        assertEquals(SubscribeActivity::class.java.name, waitStarted().component!!.className)
    }
}
