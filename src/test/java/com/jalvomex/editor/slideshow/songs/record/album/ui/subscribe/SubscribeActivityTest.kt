/*
 * Opens the VIP paywall from a plain host activity, waits for the product load, and checks the
 * state of SubscribeViewModel after taps, with the real billing library and no Play service behind
 * it. The open helper builds the start intent through the host, launches it, stores the activity
 * and waits until the Loaded state reports that products are no longer loading. The until helper
 * is the one wait used throughout: it drains the main looper and Compose in turn so that callbacks
 * posted from billing and points threads run. The tests cover buying with no products, restoring
 * with no purchases, and the dismissal event of the promote style.
 */
package com.jalvomex.editor.slideshow.songs.record.album.ui.subscribe

import android.os.Looper
import androidx.activity.ComponentActivity
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.lifecycle.ViewModelProvider
import androidx.test.core.app.ActivityScenario
import com.jalvomex.editor.slideshow.songs.record.album.App
import com.jalvomex.editor.slideshow.songs.record.album.event.PromoteSubscribeDismissedEvent
import device.DeviceRunner
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

/** The VIP paywall with the real Play Billing library and no Play service: nothing to buy, nothing owned. */
@RunWith(DeviceRunner::class)
class SubscribeActivityTest {
    @get:Rule val rule = createEmptyComposeRule()
    /**
     * Assigned in open, so state can only be read afterwards.
     */
    private lateinit var activity: SubscribeActivity
    /**
     * Reads the view model's current UI state on each access.
     */
    private val state get() = ViewModelProvider(activity)[SubscribeViewModel::class.java].uiState.value

    /** Opens the paywall with the intent [start] builds from a host activity, and waits for the product load. */
    private fun open(start: (ComponentActivity) -> Unit): ActivityScenario<SubscribeActivity> {
        // A bare host activity, which only serves to record the intent the start helper sends.
        val host = Robolectric.buildActivity(ComponentActivity::class.java).setup().get()
        start(host)
        // The host recorded the start without running it; the scenario launches that same intent.
        val scenario = ActivityScenario.launch<SubscribeActivity>(shadowOf(host).nextStartedActivity)
        scenario.onActivity { activity = it }
        // Products count as loaded only when the state is Loaded and isLoadingProducts is false.
        until(30_000) { (state as? SubscribeUiState.Loaded)?.isLoadingProducts == false }
        return scenario
    }

    /** Lets the main looper run what the billing and points threads post, until [done]. */
    private fun until(ms: Long, done: () -> Boolean) {
        val end = System.currentTimeMillis() + ms
        while (!done()) {
            // Throws IllegalStateException with "timed out" once ms milliseconds have passed.
            check(System.currentTimeMillis() < end) { "timed out" }
            shadowOf(Looper.getMainLooper()).idle(); rule.waitForIdle(); Thread.sleep(50)
        }
    }

    private fun tap(text: String) = rule.onNodeWithText(text).performClick().also { rule.waitForIdle() }

    @Test fun paywallShowsNoProductsAndBuyWithoutProductStartsNothing() {
        open { SubscribeActivity.startActivity(it, AppPurchaseMode.SETTING) }
        val loaded = state as SubscribeUiState.Loaded
        assertEquals(emptyList<SubscriptionProduct>(), loaded.products)
        assertFalse(loaded.isVip)
        // With no products, Confirm keeps the Loaded state and starts no activity.
        tap("Confirm")
        assertTrue(state is SubscribeUiState.Loaded)
        assertNull(shadowOf(activity).nextStartedActivity)
        tap("Close")
        // "Close" finishes the activity and leaves the app without VIP.
        assertTrue(activity.isFinishing)
        assertFalse(App.get().isVip())
    }

    @Test fun restoreWithoutPurchasesSaysYouHaveNotPurchasedBefore() {
        open { SubscribeActivity.startActivity(it) }
        tap("Restore")
        // The restore answer arrives as a toast; the state must be Loaded again afterwards.
        until(15_000) { ShadowToast.getTextOfLatestToast() != null }
        assertEquals("Restore failed, you haven't purchased before", ShadowToast.getTextOfLatestToast())
        until(5_000) { state is SubscribeUiState.Loaded }
        assertFalse(App.get().isVip())
    }

    @Test fun closingThePromotePaywallPostsItsDismissal() {
        val dismissed = ArrayList<PromoteSubscribeDismissedEvent>()
        // EventBus finds the handler through its @Subscribe annotation and adds each event to the
        // list.
        val subscriber = object { @Subscribe fun on(e: PromoteSubscribeDismissedEvent) { dismissed += e } }
        EventBus.getDefault().register(subscriber)
        try {
            val scenario = open { SubscribeActivity.startPromoteActivity(it) }
            assertEquals(emptyList<SubscriptionProduct>(), (state as SubscribeUiState.Loaded).products)
            // The promote start helper gives the view model the PROMOTE style.
            assertEquals(VipViewStyle.PROMOTE, ViewModelProvider(activity)[SubscribeViewModel::class.java].viewStyle)
            tap("Close")
            scenario.close()
            // Exactly one dismissal has been posted once the scenario is closed.
            assertEquals(1, dismissed.size)
        } finally {
            // Unregistering in finally keeps a failed assertion from leaving the subscriber on the
            // default bus for later tests.
            EventBus.getDefault().unregister(subscriber)
        }
    }
}
