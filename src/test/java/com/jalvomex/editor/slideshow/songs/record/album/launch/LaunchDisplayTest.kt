/*
 * Checks two launch-time flows against the local server with no Play services: the screens a
 * non-VIP user sees when MainActivity opens, and a manual update check from settings. awaitStarted
 * polls the main looper in 100 ms steps of looper time for up to ten seconds. It returns the first
 * activity the activity started, and fails the test if none starts.
 */
package com.jalvomex.editor.slideshow.songs.record.album.launch

import android.content.Intent
import android.os.Looper
import androidx.activity.result.contract.ActivityResultContracts
import com.jalvomex.editor.slideshow.songs.record.album.MainActivity
import com.jalvomex.editor.slideshow.songs.record.album.event.PromoteSubscribeDismissedEvent
import com.jalvomex.editor.slideshow.songs.record.album.ui.setting.SettingActivity
import com.jalvomex.editor.slideshow.songs.record.album.ui.signin.SignInActivity
import com.jalvomex.editor.slideshow.songs.record.album.ui.subscribe.AppPurchaseMode
import com.jalvomex.editor.slideshow.songs.record.album.ui.subscribe.SubscribeActivity
import java.time.Duration
import localserver.LocalServer
import org.greenrobot.eventbus.EventBus
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class LaunchDisplayTest {
    companion object {
        @JvmStatic @BeforeClass fun server() { LocalServer.start() }
    }

    private fun MainActivity.awaitStarted(seconds: Int = 10): Intent {
        val end = System.currentTimeMillis() + seconds * 1000L
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
            shadowOf(this).nextStartedActivity?.let { return it }
            Thread.sleep(50)
        }
        error("nothing started")
    }

    @Test fun nonVipSeesThePromotePaywallThenTheSignInOffer() {
        // Resetting LaunchDisplayManager and turning skipOnce off gives the launch sequence a
        // known starting state, independent of earlier tests.
        LaunchDisplayManager.reset()
        LaunchDisplayManager.skipOnce = false
        val controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        val main = controller.get()
        // after the billing wait (no Play here) the promote paywall opens
        val paywall = main.awaitStarted()
        assertEquals(SubscribeActivity::class.java.name, paywall.component!!.className)
        // The paywall is expected in the GUIDE purchase mode, which is passed as that mode's event
        // name.
        assertEquals(AppPurchaseMode.GUIDE.eventNameStr, paywall.getStringExtra("extra_purchase_mode"))
        // closing it leads to the daily sign-in offer (the server has a sign_in_7 task)
        EventBus.getDefault().post(PromoteSubscribeDismissedEvent())
        assertEquals(SignInActivity::class.java.name, main.awaitStarted().component!!.className)
        // Destroying through the controller ends this test's MainActivity before the next test
        // builds its own.
        controller.destroy()
    }

    // an update check registers Play's install listener for the process: leave none behind for the next test
    @After fun unregisterUpdateListener() = AppUpdateHelper.unregister()

    @Test fun manualUpdateCheckWithoutPlayAnswersAlreadyLatest() {
        val main = Robolectric.buildActivity(SettingActivity::class.java).setup().get()
        // checkForUpdate needs a result launcher from the activity's registry; its callback is
        // empty because no update flow is expected to start.
        val launcher = main.activityResultRegistry.register("update", ActivityResultContracts.StartIntentSenderForResult()) {}
        val calls = ArrayList<String>()
        AppUpdateHelper.checkForUpdate(main, launcher, isAppLaunch = false, callback = object : AppUpdateHelper.UpdateCheckCallback {
            override fun onShowLoading() { calls += "loading" }
            override fun onHideLoading() { calls += "hide" }
            override fun onUpdateAvailable() { calls += "update" }
            override fun onAlreadyLatest() { calls += "latest" }
        })
        val end = System.currentTimeMillis() + 5000
        // Waits until "latest" is the last recorded call or five seconds pass; idleFor runs the
        // callbacks posted to the main looper.
        while (calls.lastOrNull() != "latest" && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200)); Thread.sleep(20)
        }
        // The exact list also proves that onUpdateAvailable was never called and that loading was
        // hidden before the answer arrived.
        assertEquals(listOf("loading", "hide", "latest"), calls)
    }
}
