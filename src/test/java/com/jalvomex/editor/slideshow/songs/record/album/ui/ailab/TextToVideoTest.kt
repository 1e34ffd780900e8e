/*
 * Runs TextToVideoActivity through a compose rule against the local server as one ordered
 * scenario. The outcome of each Generate click is read either as a toast or as the next started
 * activity. With 20 points, a non-VIP user is sent to SubscribeActivity and a VIP user to
 * PointsPurchaseActivity. After the balance is raised to 500, the job runs to the export page, and
 * AiBackend.submits must show a translation request before the video request.
 */
package com.jalvomex.editor.slideshow.songs.record.album.ui.ailab

import android.content.Intent
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import com.jalvomex.editor.slideshow.songs.record.album.App
import com.jalvomex.editor.slideshow.songs.record.album.R
import com.jalvomex.editor.slideshow.songs.record.album.ui.AiTestSupport
import com.jalvomex.editor.slideshow.songs.record.album.ui.magicfx.export.MagicFxExportActivity
import com.jalvomex.editor.slideshow.songs.record.album.ui.magicfx.model.MagicFxItemModel
import com.jalvomex.editor.slideshow.songs.record.album.ui.pointstask.PointsPurchaseActivity
import com.jalvomex.editor.slideshow.songs.record.album.ui.subscribe.SubscribeActivity
import java.io.File
import localserver.AiBackend
import localserver.LocalServer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

/** Text-to-video (J3) with the points gate: empty prompt, short points, translation, result page. */
@RunWith(RobolectricTestRunner::class)
class TextToVideoTest {
    @get:Rule val rule = createAndroidComposeRule<TextToVideoActivity>()

    companion object {
        @JvmStatic @BeforeClass fun server() { LocalServer.start() }
    }

    /**
     * Matches any node whose text contains "Generate"; waitForIdle lets the click handling settle
     * before the caller checks anything.
     */
    private fun generate() = rule.onNodeWithText("Generate", substring = true).performClick().also { rule.waitForIdle() }
    /**
     * Each call removes the intent it returns, so it reports a new start every time; the timeout
     * is 15 s by default and 60 s for the full job.
     */
    private fun started(timeoutMs: Long = 15_000): Intent {
        var next: Intent? = null
        rule.waitUntil(timeoutMs) { next = shadowOf(rule.activity).nextStartedActivity; next != null }
        return next!!
    }

    @Test fun emptyPromptRefusedShortPointsGatedNonAsciiPromptTranslatedThenResultShown() {
        AiTestSupport.points(20) // a new user's balance; text-to-video costs 30 (25 for VIP)
        generate()
        // An empty prompt produces only the hp550 toast, with no page opened.
        assertEquals(rule.activity.getString(R.string.hp550), ShadowToast.getTextOfLatestToast())

        rule.onNode(hasSetTextAction()).performTextInput("一只猫在海浪上冲浪")
        generate()
        // 20 points is below the non-VIP cost of 30, so the paywall opens.
        assertEquals(SubscribeActivity::class.java.name, started().component!!.className)
        App.get().setVip(true)
        generate()
        // As a VIP, 20 is still below 25, so the points purchase page opens.
        assertEquals(PointsPurchaseActivity::class.java.name, started().component!!.className)
        // VIP is reset so that the rest of the run, and any later test, starts as non-VIP.
        App.get().setVip(false)

        // points() sets the balance on the server and also reloads it into PointsManager, which
        // the gate reads.
        AiTestSupport.points(500)
        generate()
        val result = started(60_000)
        assertEquals(MagicFxExportActivity::class.java.name, result.component!!.className)
        assertTrue(File(result.getParcelableExtra<MagicFxItemModel>(MagicFxExportActivity.KEY_MODEL)!!.resultVideoPath).length() > 0)
        // translated first, then the video made from the translation
        val (translation, video) = AiBackend.submits.takeLast(2)
        assertEquals("translation" to "videocreate", translation.fn to video.fn)
        // The video request's content part must contain "→en]"; the content itself is used as the
        // failure message.
        assertTrue(video.parts["content"]!!, video.parts["content"]!!.contains("→en]"))
    }
}
