/*
 * Exercises SettingActivity's rows under Robolectric: each must start the right intent, copy the
 * device id or run an update check, and a long press on the version row opens a temporary VIP
 * login that must reject bad credentials. tap() scrolls the settings list to a row named by a
 * string resource, clicks it and returns the next recorded launch, removing it so the following
 * tap sees only its own. LocalServer is started once for the class, and the update listener is
 * unregistered after every test.
 */
package com.jalvomex.editor.slideshow.songs.record.album.ui.setting

import android.content.ClipboardManager
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.ResolveInfo
import android.os.Looper
import androidx.compose.ui.test.hasScrollAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.longClick
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.performTextReplacement
import androidx.compose.ui.test.performTouchInput
import com.jalvomex.editor.slideshow.songs.record.album.App
import com.jalvomex.editor.slideshow.songs.record.album.R
import com.jalvomex.editor.slideshow.songs.record.album.launch.AppUpdateHelper
import com.jalvomex.editor.slideshow.songs.record.album.ui.common.WebViewActivity
import com.jalvomex.editor.slideshow.songs.record.album.ui.subscribe.AppPurchaseMode
import com.jalvomex.editor.slideshow.songs.record.album.ui.subscribe.SubscribeActivity
import com.jalvomex.editor.slideshow.songs.record.album.util.EnjoyEventUtil
import localserver.LocalServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class SettingTest {
    companion object {
        @JvmStatic @BeforeClass fun server() { LocalServer.start() }
    }

    @get:Rule val rule = createAndroidComposeRule<SettingActivity>()

    /**
     * Returns null when the row starts nothing; callers that expect a launch use !!.
     */
    private fun tap(res: Int): Intent? {
        // Scrolls the scrollable container until the row's text is present, so rows below the fold
        // can be clicked.
        rule.onNode(hasScrollAction()).performScrollToNode(hasText(rule.activity.getString(res)))
        rule.onNodeWithText(rule.activity.getString(res)).performClick()
        return shadowOf(rule.activity).nextStartedActivity
    }

    // an update check registers Play's install listener for the process: leave none behind for the next test
    @After fun unregisterUpdateListener() = AppUpdateHelper.unregister()

    @Test fun versionLongPressOpensTheTemporaryVipLoginWhichTheServerRefuses() {
        // The same p696 row that a plain tap uses for the update check; here it gets a long press.
        rule.onNode(hasScrollAction()).performScrollToNode(hasText(rule.activity.getString(R.string.p696)))
        rule.onNodeWithText(rule.activity.getString(R.string.p696)).performTouchInput { longClick() }
        rule.onNodeWithText(rule.activity.getString(R.string.temp_vip_title)).assertExists()
        // Two cases, both empty fields and an unknown account; each must fail the same way.
        for ((account, pwd) in listOf("" to "", "someone@else.test" to "guess")) {
            // Cleared each pass, so a toast from the previous attempt cannot satisfy the wait.
            ShadowToast.reset()
            // The first text field takes the account and the second the password.
            rule.onAllNodes(hasSetTextAction())[0].performTextReplacement(account)
            rule.onAllNodes(hasSetTextAction())[1].performTextReplacement(pwd)
            rule.onNodeWithText(rule.activity.getString(R.string.confirm)).performClick()
            val failed = { ShadowToast.getTextOfLatestToast() == rule.activity.getString(R.string.temp_vip_login_failed) }
            val end = System.currentTimeMillis() + 10_000
            // Polls up to 10 s, idling the main looper, because the login answer arrives
            // asynchronously.
            while (!failed() && System.currentTimeMillis() < end) { shadowOf(Looper.getMainLooper()).idle(); Thread.sleep(50) }
            assertTrue(failed())
            // After a refusal the dialog stays open and VIP stays off.
            rule.onNodeWithText(rule.activity.getString(R.string.temp_vip_title)).assertExists()
            assertFalse(App.get().isVip())
        }
    }

    @Test fun everyRowDoesItsAction() {
        val pkg = rule.activity.packageName
        // The rate row must open the market details page for this package.
        assertEquals("market://details?id=$pkg", tap(R.string.p858)!!.dataString)
        // share: a chooser around the Play link, when some app can send text
        shadowOf(rule.activity.packageManager).addResolveInfoForIntent(
            Intent(Intent.ACTION_SEND).setType("text/plain"),
            ResolveInfo().apply { activityInfo = ActivityInfo().apply { packageName = "share.app"; name = "Share" } },
        )
        // The row starts a chooser; the wrapped EXTRA_INTENT carries text that must end with this
        // package's id.
        val share = tap(R.string.hp604)!!.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT)!!.endsWith("id=$pkg"))
        // Both rows open WebViewActivity, with a URL ending in the named page.
        for ((row, page) in listOf(R.string.privacy_policy to "AppGP_PrivacyPolicy", R.string.terms_of_use to "AppGP_TermsofService")) {
            val web = tap(row)!!
            assertEquals(WebViewActivity::class.java.name, web.component!!.className)
            assertTrue(web.getStringExtra("extra_url")!!.endsWith(page))
        }
        assertEquals(DisclaimersActivity::class.java.name, tap(R.string.hp514)!!.component!!.className)
        val support = tap(R.string.p622)!!
        assertEquals(SubscribeActivity::class.java.name, support.component!!.className)
        // The purchase-mode extra marks the subscription page as opened from settings.
        assertEquals(AppPurchaseMode.SETTING.eventNameStr, support.getStringExtra("extra_purchase_mode"))
        // The three social icons are found by content description; each launch's data must contain
        // its host.
        for ((icon, host) in listOf("TikTok" to "tiktok.com", "Facebook" to "facebook.com", "Instagram" to "instagram.com")) {
            rule.onNodeWithContentDescription(icon).performClick()
            assertTrue(shadowOf(rule.activity).nextStartedActivity.dataString!!.contains(host))
        }
        // device number: copied
        tap(R.string.hp535)
        val clip = rule.activity.getSystemService(ClipboardManager::class.java)!!.primaryClip!!
        // The copied clip text must equal the device UUID.
        assertEquals(EnjoyEventUtil.getDeviceUUID(), clip.getItemAt(0).text)
        // version: a manual update check; with no Play Store here it answers "latest"
        tap(R.string.p696)
        // Waits up to 5 s for the hp132 text that the update check shows.
        rule.waitUntil(5000) { rule.onAllNodes(hasText("hp132")).fetchSemanticsNodes().isNotEmpty() }
    }
}
