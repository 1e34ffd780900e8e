/*
 * Tests push handling under Robolectric against a local server that is started once per class.
 * pushReport is the shared wait: it idles the main looper and scans ContentBackend.pushTokens, the
 * requests the server has recorded, for the newest one on a given path whose field matches. The
 * tests cover three things. First, the token upload and the token copy kept afterwards. Second, a
 * message turning into a notification whose tap goes through MainActivity and sends a second
 * report. Third, DeepLinkRouter's mapping from click type and target to the activity it starts.
 */
package com.jalvomex.editor.slideshow.songs.record.album.push

import android.app.NotificationManager
import android.content.Intent
import android.os.Looper
import androidx.test.core.app.ApplicationProvider
import com.google.firebase.messaging.RemoteMessage
import com.jalvomex.editor.slideshow.songs.record.album.MainActivity
import com.jalvomex.editor.slideshow.songs.record.album.launch.LaunchDisplayManager
import com.jalvomex.editor.slideshow.songs.record.album.ui.ailab.TextToVideoActivity
import com.jalvomex.editor.slideshow.songs.record.album.ui.aimusic.AiMusicActivity
import com.jalvomex.editor.slideshow.songs.record.album.ui.common.WebViewActivity
import com.jalvomex.editor.slideshow.songs.record.album.ui.magicfx.model.MagicFxItemModel
import com.jalvomex.editor.slideshow.songs.record.album.ui.magicfx.upload.MagicFxUploadActivity
import com.jalvomex.editor.slideshow.songs.record.album.ui.main.MainTab
import com.jalvomex.editor.slideshow.songs.record.album.ui.setting.SettingActivity
import com.jalvomex.editor.slideshow.songs.record.album.ui.subscribe.SubscribeActivity
import com.jalvomex.editor.slideshow.songs.record.album.ui.videoedit.albumview.AlbumViewActivity
import localserver.ContentBackend
import localserver.LocalServer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class PushTest {
    companion object {
        @JvmStatic @BeforeClass fun server() { LocalServer.start() }
    }

    /**
     * Gives up after 5 seconds. The looper is idled on every pass so that main-thread work which
     * sends the request can run.
     */
    private fun pushReport(path: String, key: String, value: String): Map<String, String> {
        val end = System.currentTimeMillis() + 5000
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            // lastOrNull returns the most recent matching request, so an older report on the same
            // path does not satisfy a newer check.
            ContentBackend.pushTokens.lastOrNull { it["path"] == path && it[key] == value }?.let { return it }
            Thread.sleep(20)
        }
        // error throws an IllegalStateException that names the path and the key and value it
        // waited for.
        error("no $path with $key=$value")
    }

    @Test fun tokenIsReportedAndKeptOnceTheServerAcceptsIt() {
        val ctx = ApplicationProvider.getApplicationContext<android.app.Application>()
        PushNotificationManager.onTokenRefreshed(ctx, "tok-1")
        // The first report must carry tok-1 as pushId and an empty oldPushId.
        assertEquals("", pushReport("reportRegistToken.html", "pushId", "tok-1")["oldPushId"])
        val end = System.currentTimeMillis() + 5000
        // The saved token is polled on its own for 5 s, because the request showing up on the
        // server does not mean the app has stored the token yet.
        while (PushNotificationPrefs.getLastUploadToken(ctx) != "tok-1" && System.currentTimeMillis() < end) { shadowOf(Looper.getMainLooper()).idle(); Thread.sleep(20) }
        assertEquals("tok-1", PushNotificationPrefs.getLastUploadToken(ctx))
    }

    @Test fun messagePostsANotificationWhoseTapRoutesTheDeepLink() {
        // setupService creates the service and runs its onCreate.
        val service = Robolectric.setupService(FilmixMessagingService::class.java)
        val message = RemoteMessage.Builder("sender@fcm.googleapis.com").setMessageId("m1")
            .setData(mapOf("msgId" to "m1", "clickType" to "1", "clickValue" to "videoedit_x", "title" to "New", "body" to "Try it"))
            .build()
        service.onMessageReceived(message)
        // A report with reportType 1 must follow receipt; after the tap, another report with
        // reportType 2 and the message id must follow.
        pushReport("pushDataReport.html", "reportType", "1")
        // single() also checks that exactly one notification was posted.
        val posted = shadowOf(service.getSystemService(NotificationManager::class.java)).allNotifications.single()
        assertEquals("New", shadowOf(posted).contentTitle)
        // tapping it opens the main screen, which routes the deep link and skips the launch paywall
        val tap = shadowOf(posted.contentIntent).savedIntent
        val main = Robolectric.buildActivity(MainActivity::class.java, tap).setup().get()
        shadowOf(Looper.getMainLooper()).idle()
        // clickType 1 with clickValue videoedit_x must start AlbumViewActivity.
        assertEquals(AlbumViewActivity::class.java.name, shadowOf(main).nextStartedActivity.component!!.className)
        assertTrue(LaunchDisplayManager.skipOnce)
        assertEquals("m1", pushReport("pushDataReport.html", "reportType", "2")["msgId"])
    }

    @Test fun routesEveryTargetByClickType() {
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // nextStartedActivity removes the intent it returns, so every route call must start
        // exactly one activity for the checks to line up.
        fun route(type: String, arrive: String, h5: String = ""): Intent {
            DeepLinkRouter.route(main, arrive, type, h5)
            return shadowOf(main).nextStartedActivity
        }
        val screens = mapOf(
            "VIDEOEDIT" to AlbumViewActivity::class.java, "TEXT2VIDEO" to TextToVideoActivity::class.java,
            "VIP" to SubscribeActivity::class.java, "AIMUSIC" to AiMusicActivity::class.java,
            "UPDATE" to SettingActivity::class.java, "ELEMENT" to MagicFxUploadActivity::class.java,
        )
        // Targets are passed in lowercase, so the router must match them regardless of case; the
        // target name is used as the failure message.
        for ((target, screen) in screens) assertEquals(target, screen.name, route("1", target.lowercase()).component!!.className)
        // FRAME is not in the map; it is checked through the function field "frame" on the model
        // extra.
        assertEquals("frame", route("1", "FRAME").getParcelableExtra<MagicFxItemModel>("key_model")!!.function)
        // MainTab.valueOf throws if a tab name is not an enum entry, so both names must exist in
        // MainTab.
        for (tab in listOf("STUDIO", "TOOLS")) {
            val toMain = route("1", tab)
            assertEquals(MainActivity::class.java.name, toMain.component!!.className)
            assertEquals(MainTab.valueOf(tab).name, toMain.getStringExtra(DeepLinkRouter.EXTRA_TARGET_TAB))
        }
        // 2: the in-app web page; 3: the browser
        assertEquals(WebViewActivity::class.java.name, route("2", "", "https://h5.test/a").component!!.className)
        // For type 3 only the intent's data URI is checked.
        assertEquals("https://h5.test/b", route("3", "", "https://h5.test/b").dataString)
    }
}
