/*
 * Checks two settings screens under Robolectric: the disclaimers sheet finishes when hp396 is
 * tapped, and WebViewActivity shows the title extra, loads the URL extra into its only WebView and
 * finishes when Back is tapped. LocalServer is started once for the class. Each activity runs
 * inside a use block, so its scenario closes when the test ends.
 */
package com.jalvomex.editor.slideshow.songs.record.album.ui.setting

import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import com.jalvomex.editor.slideshow.songs.record.album.ui.common.WebViewActivity
import localserver.LocalServer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class DisclaimersTest {
    companion object {
        @JvmStatic @BeforeClass fun server() { LocalServer.start() }
    }

    /**
     * An empty rule, since each test launches its activity through ActivityScenario.
     */
    @get:Rule val rule = createEmptyComposeRule()
    private val app = ApplicationProvider.getApplicationContext<android.app.Application>()

    @Test fun disclaimersSheetClosesOnIKnow() {
        ActivityScenario.launch(DisclaimersActivity::class.java).use { s ->
            rule.onNodeWithText("hp780").assertExists()
            rule.onNodeWithText("hp396").performClick()
            // isFinishing becomes true only once finish() has been called, so this shows the tap
            // closed the sheet.
            s.onActivity { assertTrue(it.isFinishing) }
        }
    }

    @Test fun webViewScreenLoadsTheUrlAndBackCloses() {
        val intent = Intent(app, WebViewActivity::class.java)
            .putExtra("extra_url", "https://example.test/page").putExtra("extra_title", "Terms")
        ActivityScenario.launch<WebViewActivity>(intent).use { s ->
            rule.onNodeWithText("Terms").assertExists()
            s.onActivity { a ->
                fun views(v: View): List<View> = listOf(v) + ((v as? ViewGroup)?.let { g -> (0 until g.childCount).flatMap { views(g.getChildAt(it)) } } ?: emptyList())
                // single() fails if the page holds no WebView or more than one.
                val web = views(a.window.decorView).filterIsInstance<WebView>().single()
                // The shadow records the last URL passed to loadUrl, so this checks that the extra
                // reached the WebView unchanged.
                assertEquals("https://example.test/page", shadowOf(web).lastLoadedUrl)
            }
            rule.onNodeWithContentDescription("Back").performClick()
            s.onActivity { assertTrue(it.isFinishing) }
        }
    }
}
