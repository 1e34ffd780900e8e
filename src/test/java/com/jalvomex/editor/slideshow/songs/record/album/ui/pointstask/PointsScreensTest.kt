/*
 * Runs the points pack, task centre and rules screens under DeviceRunner on a tall 400×1400 dp
 * screen, reading each screen's view-model state and checking balances through PointsManager.
 * Server answers arrive off the main thread, so until() is the shared wait: it drains the main
 * looper and Compose between checks and fails after a timeout. Balances are read from the server
 * before and after each claim, so assertions are relative to whatever the account held at start.
 * Task indices in the assertions follow the section order asserted first.
 */
package com.jalvomex.editor.slideshow.songs.record.album.ui.pointstask

import android.app.Activity
import android.os.Looper
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.ViewModelProvider
import androidx.test.core.app.ActivityScenario
import com.jalvomex.editor.slideshow.songs.record.album.ui.subscribe.PointsManager
import kotlinx.coroutines.runBlocking
import device.DeviceRunner
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowToast
import java.time.Duration

/** Points packs, the task centre and the rules page against the local points server; billing has no Play service. */
@RunWith(DeviceRunner::class)
@Config(qualifiers = "w400dp-h1400dp")
class PointsScreensTest {
    /**
     * An empty rule, because each test launches its own activity through ActivityScenario.
     */
    @get:Rule val rule = createEmptyComposeRule()
    private val points = PointsManager.getInstance()

    /**
     * Loops until done() is true; each pass idles the main looper, waits for Compose to go idle
     * and sleeps 50 ms. Once ms (default 15 s) has elapsed, check throws
     * IllegalStateException("timed out").
     */
    private fun until(ms: Long = 15_000, done: () -> Boolean) {
        val end = System.currentTimeMillis() + ms
        while (!done()) {
            check(System.currentTimeMillis() < end) { "timed out" }
            shadowOf(Looper.getMainLooper()).idle(); rule.waitForIdle(); Thread.sleep(50)
        }
    }

    /**
     * index picks among nodes with the same text: tap("hp649", 1) clicks the second match and
     * tap("hp649", 2) the third.
     */
    private fun tap(text: String, index: Int = 0) =
        rule.onAllNodesWithText(text)[index].performClick().also { rule.waitForIdle() }

    /**
     * Blocks the test thread on the server balance so it can be compared with the text the UI
     * shows.
     */
    private fun serverBalance() = runBlocking { points.updatePointsBalance() }

    @Test fun packsShowServerPointCountsAndNoPricesAndATapStartsNoFlow() {
        lateinit var activity: PointsPurchaseActivity
        // onActivity runs before launch returns here, so activity is set before the view-model
        // lookup.
        ActivityScenario.launch(PointsPurchaseActivity::class.java).onActivity { activity = it }
        val vm = ViewModelProvider(activity)[PointsPurchaseViewModel::class.java]
        until { !vm.uiState.value.isLoading && vm.uiState.value.products.isNotEmpty() }
        val products = vm.uiState.value.products
        // Counts and bonuses come from the server: the 550 pack carries 50 extra points and the
        // two smallest packs none.
        assertEquals(listOf(150, 290, 550, 820, 1280, 2100), products.map { it.count })
        assertEquals(listOf(0, 0, 50, 80, 120, 200), products.map { it.extraPoints })
        // Six "--" texts, one per pack, since no pack has a price.
        assertEquals(6, rule.onAllNodesWithText("--").fetchSemanticsNodes().size)
        tap("150")
        // Three seconds of looper time give any purchase flow room to start; the asserts then show
        // the screen stays purchasing with no success, finish, launch or toast.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3)); until { true }
        assertTrue(vm.uiState.value.isPurchasing)
        assertFalse(vm.uiState.value.purchaseSuccess)
        assertFalse(activity.isFinishing)
        assertNull(shadowOf(activity).nextStartedActivity)
        assertNull(ShadowToast.getTextOfLatestToast())
    }

    @Test fun taskCentreShowsServerBalanceAndCreditsAClaimOnce() {
        val scenario = ActivityScenario.launch(PointsTaskActivity::class.java)
        lateinit var activity: PointsTaskActivity
        scenario.onActivity { activity = it }
        // A lambda rather than a value, so each until() check rereads the current state.
        val state = { activity.viewModel.uiState.value }
        until { !state().isLoading && state().taskSections.size == 2 }
        val balance = serverBalance()
        // The UI shows the balance as a string, so the server number is compared through
        // toString().
        until { state().pointsBalance == balance.toString() }
        assertEquals(7, state().pointsValidityDays)
        // Section 0 holds only sign_in_7; in section 1, share_app is index 0 and use_notifications
        // index 2, which the taps and checks below rely on.
        assertEquals(listOf("sign_in_7"), state().taskSections[0].tasks.map { it.taskLink })
        assertEquals(listOf("share_app", "review_app", "use_notifications"), state().taskSections[1].tasks.map { it.taskLink })

        // share: the chooser opens, and 2 s later the task is claimable; the claim credits it once
        tap("hp649", 1)
        assertEquals("android.intent.action.CHOOSER", shadowOf(activity).nextStartedActivity.action)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
        until { state().taskSections[1].tasks[0].status == PointsTaskStatus.CAN_CLAIM }
        tap("hp622")
        until { state().taskSections[1].tasks[0].status == PointsTaskStatus.COMPLETED }
        // share_app credits 10 points: a starting balance of 40 must show as "50" in the UI and as
        // 50 on the server.
        until { state().pointsBalance == (balance + 10).toString() }
        assertEquals(balance + 10, serverBalance())
        // shared again: the server refuses a second claim today
        points.markTaskAsClaimable("share_app")
        until { state().taskSections[1].tasks[0].status == PointsTaskStatus.CAN_CLAIM }
        tap("hp622")
        // Refusal shows as the hp612 toast, and the server balance stays at balance + 10.
        until { ShadowToast.getTextOfLatestToast() == "hp612" }
        assertEquals(balance + 10, serverBalance())

        // notifications: the tip returns OK, and on resume (notifications on) the task is claimable
        tap("hp649", 2)
        val tipIntent = shadowOf(activity).nextStartedActivity
        // Robolectric only records the started intent, so the tip activity is launched by hand
        // from it to test its result.
        val tip = ActivityScenario.launchActivityForResult<NotificationTaskTipActivity>(tipIntent)
        tap("Confirm")
        assertEquals(Activity.RESULT_OK, tip.result.resultCode)
        // The OK result is passed back to the task activity through its shadow; pausing to STARTED
        // and returning to RESUMED triggers the resume check.
        shadowOf(activity).receiveResult(tipIntent, Activity.RESULT_OK, null)
        scenario.moveToState(Lifecycle.State.STARTED).moveToState(Lifecycle.State.RESUMED)
        until { state().taskSections[1].tasks[2].status == PointsTaskStatus.CAN_CLAIM }
    }

    @Test fun packsPageLinksTheRulesPageWhichListsTheServerRules() {
        // Waits until the rules repository holds a cached copy before any screen is opened.
        until { PointsRulesRepository.getInstance().hasCachedRules() } // preloaded at app start
        lateinit var packs: PointsPurchaseActivity
        ActivityScenario.launch(PointsPurchaseActivity::class.java).onActivity { packs = it }
        tap("Points rules")
        // The rules page is launched from the intent the packs page recorded, because Robolectric
        // does not start it.
        ActivityScenario.launch<PointsRulesActivity>(shadowOf(packs).nextStartedActivity)
        // Waits for the server rule text to be composed, since it can arrive after launch.
        until { rule.onAllNodesWithText("Points are not refunded once a job has started.").fetchSemanticsNodes().isNotEmpty() }
        rule.onNodeWithText("Points are used for AI features; each feature shows its cost before you start.").assertExists()
    }
}
