/*
 * Runs MainActivity against the local server to exercise the home template groups and the template
 * list. The first test points the server property at an unreachable address to force the error
 * state. It then restores the property and retries until AiTemplateViewModel reports Success.
 * After that it checks that a template and a tool tab start the right screens. The second test
 * opens See all, takes the list's view model from an ActivityScenario, and pages from 20 items to
 * 24.
 */
package com.jalvomex.editor.slideshow.songs.record.album.ui.aitemplate

import android.content.Intent
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.lifecycle.ViewModelProvider
import androidx.test.core.app.ActivityScenario
import com.jalvomex.editor.slideshow.songs.record.album.MainActivity
import com.jalvomex.editor.slideshow.songs.record.album.network.config.ServerSetting
import com.jalvomex.editor.slideshow.songs.record.album.ui.AiTestSupport.waitFor
import com.jalvomex.editor.slideshow.songs.record.album.ui.ailab.TextToVideoActivity
import com.jalvomex.editor.slideshow.songs.record.album.ui.magicfx.model.MagicFxItemModel
import com.jalvomex.editor.slideshow.songs.record.album.ui.magicfx.upload.MagicFxUploadActivity
import com.jalvomex.editor.slideshow.songs.record.album.ui.templatelist.TemplateListActivity
import com.jalvomex.editor.slideshow.songs.record.album.ui.templatelist.TemplateListViewModel
import localserver.LocalServer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.BeforeClass
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** HOME tab (J6) and the template list (J7) against the local server. */
@RunWith(RobolectricTestRunner::class)
class AiTemplateTest {
    @get:Rule val rule = createAndroidComposeRule<MainActivity>()

    companion object {
        @JvmStatic @BeforeClass fun server() { LocalServer.start() }
    }

    /**
     * The view model is looked up on every access; while the activity lives it is the same
     * instance.
     */
    private val vm get() = ViewModelProvider(rule.activity)[AiTemplateViewModel::class.java]
    private fun shown(text: String) = rule.onAllNodesWithText(text).fetchSemanticsNodes().isNotEmpty()
    private fun started(): Intent {
        var next: Intent? = null
        // nextStartedActivity removes the intent it returns, so every started() call waits for a
        // new start.
        rule.waitUntil(15_000) { next = shadowOf(rule.activity).nextStartedActivity; next != null }
        return next!!
    }

    @Test fun groupsLoadFailRetryAndRouteToTheirScreens() {
        rule.waitUntil(30_000) { shown("Trending") }
        // server unreachable: the error state; Retry loads again once it is back
        val base = System.getProperty(ServerSetting.PROPERTY)
        System.setProperty(ServerSetting.PROPERTY, "http://127.0.0.1:9")
        vm.refresh()
        rule.waitUntil(30_000) { shown("Retry") }
        // It is restored before Retry is clicked, so the reload reaches the local server again.
        System.setProperty(ServerSetting.PROPERTY, base)
        rule.onNodeWithText("Retry").performClick()
        // Success is read from the view model's state rather than from visible text.
        rule.waitUntil(30_000) { vm.uiState.value is AiTemplateUiState.Success }

        // a template of an image function opens the upload page with its consume type and platform
        rule.onNodeWithText("Trending 1").performClick()
        val upload = started()
        assertEquals(MagicFxUploadActivity::class.java.name, upload.component!!.className)
        val model = upload.getParcelableExtra<MagicFxItemModel>(MagicFxUploadActivity.KEY_MODEL)!!
        // The image template must send categoryId imagetovideo_aiqi and platformId image-video.
        assertEquals("imagetovideo_aiqi" to "image-video", model.categoryId to model.platformId)
        // the text-to-video tool tab
        rule.onNodeWithText(rule.activity.getString(AiTemplateToolType.TEXT_TO_VIDEO.titleRes)).performClick()
        assertEquals(TextToVideoActivity::class.java.name, started().component!!.className)
    }

    @Test fun seeAllOpensTheListWhichPagesByNextStartId() {
        rule.waitUntil(30_000) { shown("See all") }
        rule.onAllNodesWithText("See all").onFirst().performClick()
        val intent = started()
        assertEquals(TemplateListActivity::class.java.name, intent.component!!.className)
        lateinit var listVm: TemplateListViewModel
        // The list is launched with the exact intent that See all produced, and onActivity
        // captures its view model.
        ActivityScenario.launch<TemplateListActivity>(intent).onActivity { listVm = ViewModelProvider(it)[TemplateListViewModel::class.java] }
        // the home group holds the first page (20 of 24); the next page comes from startId 2
        waitFor { listVm.materialList.value.size == 20 }
        listVm.loadNextPage()
        // Waiting on both the size and isLoading ensures hasMoreData is read only after the second
        // load has finished.
        waitFor { listVm.materialList.value.size == 24 && !listVm.isLoading.value }
        // With all 24 items loaded, hasMoreData must be false.
        assertFalse(listVm.hasMoreData.value)
        assertEquals("Trending 24", listVm.materialList.value.last().materialName)
    }
}
