/*
 * Runs GuideActivity through its three pages and both of its exits, checking the completed flag
 * and the activities it starts. Paging forward alone must not set the flag; both the final button
 * and Skip must set it. started() returns the class name of the most recent start and removes it,
 * which lets the Skip test read the paywall first and MainActivity after it.
 */
package com.jalvomex.editor.slideshow.songs.record.album.ui.guide

import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import com.jalvomex.editor.slideshow.songs.record.album.MainActivity
import com.jalvomex.editor.slideshow.songs.record.album.ui.subscribe.AppPurchaseMode
import com.jalvomex.editor.slideshow.songs.record.album.ui.subscribe.SubscribeActivity
import localserver.LocalServer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class GuideTest {
    companion object {
        @JvmStatic @BeforeClass fun server() { LocalServer.start() }
    }

    @get:Rule val rule = createAndroidComposeRule<GuideActivity>()

    /**
     * Returns null when no activity was started.
     */
    private fun started() = shadowOf(rule.activity).nextStartedActivity?.component?.className

    @Test fun threePagesThenGetStartedOpensMain() {
        // The page texts fp579, fp581 and fp583 identify the three pages; fp585 is the button
        // clicked at the end.
        rule.onNodeWithText("fp579").assertExists()
        rule.onNodeWithText("Next").performClick()
        rule.onNodeWithText("fp581").assertExists()
        rule.onNodeWithText("Next").performClick()
        rule.onNodeWithText("fp583").assertExists()
        // Paging through all three pages must not mark the guide completed.
        assertFalse(GuideViewModel.isGuideCompleted(rule.activity))
        rule.onNodeWithText("fp585").performClick()
        rule.waitForIdle()
        assertTrue(GuideViewModel.isGuideCompleted(rule.activity))
        assertEquals(MainActivity::class.java.name, started())
        // The guide must finish itself after it opens MainActivity.
        assertTrue(rule.activity.isFinishing)
    }

    @Test fun skipOpensMainAndThePromotePaywall() {
        rule.onNodeWithContentDescription("Skip").performClick()
        assertTrue(GuideViewModel.isGuideCompleted(rule.activity))
        // the main screen, with the paywall (started last) above it
        val paywall = shadowOf(rule.activity).nextStartedActivity
        assertEquals(SubscribeActivity::class.java.name, paywall.component!!.className)
        // extra_purchase_mode must equal AppPurchaseMode.GUIDE's eventNameStr.
        assertEquals(AppPurchaseMode.GUIDE.eventNameStr, paywall.getStringExtra("extra_purchase_mode"))
        assertEquals(MainActivity::class.java.name, started())
    }
}
