/*
 * Checks the seven-day sign-in screen against the server: it waits for the app's own points
 * registration, loads the task config, opens SignInActivity and reads SignInViewModel state. A
 * first sign-in marks day one signed and adds 5 to the server balance; a second attempt on the
 * same day shows the hp374 toast and leaves the balance unchanged. until() polls for up to 15 s,
 * draining the main looper and Compose between checks, and throws "timed out" after that.
 */
package com.jalvomex.editor.slideshow.songs.record.album.ui.signin

import android.os.Looper
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.lifecycle.ViewModelProvider
import androidx.test.core.app.ActivityScenario
import com.jalvomex.editor.slideshow.songs.record.album.ui.subscribe.PointsManager
import com.sysalor.points.utils.SPUtil
import kotlinx.coroutines.runBlocking
import device.DeviceRunner
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowToast

@RunWith(DeviceRunner::class)
@Config(qualifiers = "w400dp-h1400dp")
class SignInActivityTest {
    @get:Rule val rule = createEmptyComposeRule()
    private val points = PointsManager.getInstance()

    private fun until(done: () -> Boolean) {
        val end = System.currentTimeMillis() + 15_000
        while (!done()) {
            check(System.currentTimeMillis() < end) { "timed out" }
            shadowOf(Looper.getMainLooper()).idle(); rule.waitForIdle(); Thread.sleep(50)
        }
    }

    @Test fun sevenDayGridAndTodaysSignInIsCreditedOncePerDay() {
        // Waits until the stored point_id is non-empty.
        until { SPUtil.getSP("point_id", "").isNotEmpty() } // the app's own registration at start
        // Fetched before the screen opens, blocking the test thread.
        runBlocking { points.getPointTaskConfig() }
        lateinit var activity: SignInActivity
        ActivityScenario.launch(SignInActivity::class.java).onActivity { activity = it }
        val vm = ViewModelProvider(activity)[SignInViewModel::class.java]
        until { !vm.uiState.value.isLoading }
        val grid = vm.uiState.value
        // Day one gives 5 points and day seven 30, so a full week adds 90.
        assertEquals(listOf(5, 5, 10, 10, 15, 15, 30), grid.signInItems.map { it.pointsNum })
        assertTrue(grid.signInItems[0].isSelected)
        // Day one is the selected item, and nothing is signed yet today.
        assertFalse(grid.todayIsSigned)
        // Read before the tap, so the credit is checked relative to the starting balance.
        val before = runBlocking { points.updatePointsBalance() }

        rule.onNodeWithText("hp623").performClick()
        until { vm.uiState.value.todayIsSigned }
        assertTrue(vm.uiState.value.signInItems[0].isSigned)
        // The +5 matches day one's pointsNum.
        assertEquals(before + 5, runBlocking { points.updatePointsBalance() })
        // a second sign-in the same day is refused by the server
        vm.handleSignToday()
        until { ShadowToast.getTextOfLatestToast() == "hp374" }
        assertEquals(before + 5, runBlocking { points.updatePointsBalance() })
    }
}
