/*
 * Exercises application start and the splash routing in one test. The first half checks the state
 * that App.onCreate left behind. The second half opens SplashActivity twice with the same
 * deep-link extra, once before the guide is marked complete and once after. splashNext advances
 * the looper and reads the activity the splash launched next.
 */
package com.jalvomex.editor.slideshow.songs.record.album

import android.app.NotificationManager
import android.content.Intent
import android.os.Looper
import androidx.test.core.app.ApplicationProvider
import com.google.firebase.FirebaseApp
import com.jalvomex.editor.slideshow.songs.record.album.analytic.AppEventUtil
import com.jalvomex.editor.slideshow.songs.record.album.ui.guide.GuideActivity
import com.jalvomex.editor.slideshow.songs.record.album.ui.guide.GuideViewModel
import com.sysalor.aiservice.AIServiceLib
import java.time.Duration
import localserver.LocalServer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class StartChainTest {
    companion object {
        @JvmStatic @BeforeClass fun server() { LocalServer.start() }
    }

    private val app = ApplicationProvider.getApplicationContext<App>()

    private fun splashNext(intent: Intent): Intent {
        val splash = Robolectric.buildActivity(SplashActivity::class.java, intent).setup().get()
        // Advancing 1500 ms of main-looper time lets posted delays up to that length run; after
        // that the splash must be finishing.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500))
        assertTrue(splash.isFinishing)
        return shadowOf(splash).nextStartedActivity
    }

    @Test fun appStartsItsSdksAndSplashOpensGuideFirstThenMain() {
        // App.onCreate: channel, AI service, Firebase (options from resources), Facebook once idle
        assertNotNull(app.getSystemService(NotificationManager::class.java)!!.getNotificationChannel(App.NOTIFICATION_CHANNEL_AI_GENERATE))
        assertEquals(BuildConfig.channelName, AIServiceLib.channelName)
        // Idling runs the work posted to the main looper during start, after which the analytics
        // logger is expected to be set.
        shadowOf(Looper.getMainLooper()).idle()
        assertNotNull(AppEventUtil.logger)
        val deadline = System.currentTimeMillis() + 5000
        // Firebase may come up off the main thread, so the test polls for up to five seconds
        // before reading its options.
        while (FirebaseApp.getApps(app).isEmpty() && System.currentTimeMillis() < deadline) Thread.sleep(20)
        assertEquals(app.getString(R.string.google_app_id), FirebaseApp.getInstance().options.applicationId)

        // first run: the guide, without the launch extras
        val deepLink = Intent(app, SplashActivity::class.java).putExtra("deepAct", "STUDIO")
        assertEquals(GuideActivity::class.java.name, splashNext(deepLink).component!!.className)
        // guide done: main, with the extras forwarded
        GuideViewModel.markGuideCompleted(app)
        val main = splashNext(deepLink)
        assertEquals(MainActivity::class.java.name, main.component!!.className)
        assertEquals("STUDIO", main.getStringExtra("deepAct"))
    }
}
