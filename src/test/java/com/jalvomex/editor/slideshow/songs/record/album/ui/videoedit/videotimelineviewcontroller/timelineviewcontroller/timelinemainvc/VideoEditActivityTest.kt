/*
 * Drives the editor activity through its Compose UI: the fullscreen preview button, the two-step
 * export into the share page, and back press. open() takes the activity's VideoEditViewModel from
 * its ViewModelProvider and waits for the expected clip count, so later steps act on a loaded
 * editor. The draft half checks two things: reopening a draft gives the same total duration, and
 * backing out again replaces the draft, leaving exactly one row in the draft table.
 */
package com.jalvomex.editor.slideshow.songs.record.album.ui.videoedit.videotimelineviewcontroller.timelineviewcontroller.timelinemainvc

import android.app.Application
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onLast
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.performClick
import androidx.lifecycle.ViewModelProvider
import androidx.test.core.app.ActivityScenario
import com.jalvomex.editor.slideshow.songs.record.album.R
import com.jalvomex.editor.slideshow.songs.record.album.data.db.AppDatabase
import com.jalvomex.editor.slideshow.songs.record.album.ui.videoedit.videoshare.VideoShareActivity
import com.jalvomex.editor.slideshow.songs.record.album.ui.videoedit.videotimelineviewcontroller.timelineviewcontroller.timelinemainvc.EditorTestMedia.awaitTrue
import com.jalvomex.editor.slideshow.songs.record.album.ui.videoedit.videotimelineviewcontroller.timelineviewcontroller.timelinemainvc.EditorTestMedia.ctx
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.io.File

/** The editor page: fullscreen preview, export to the share page, back saving a draft that reopens. */
@RunWith(RobolectricTestRunner::class)
class VideoEditActivityTest {
    @get:Rule val rule = createEmptyComposeRule()

    /**
     * The provider scoped to the activity returns the same view model its screen uses, so the test
     * watches the state the UI renders.
     */
    private fun open(scenario: ActivityScenario<VideoEditActivity>, clips: Int): VideoEditViewModel {
        lateinit var vm: VideoEditViewModel
        scenario.onActivity { vm = ViewModelProvider(it)[VideoEditViewModel::class.java] }
        awaitTrue { vm.uiState.value.clipList.size == clips }
        // Lets Compose settle after the clips load, so the buttons exist before the first click.
        rule.waitForIdle()
        return vm
    }

    @Test
    fun fullscreenExportAndBackSavingADraftThatReopens() {
        // Called before launch because this test opens the activity directly instead of going
        // through editor().
        EditorTestMedia.freshDatabase()
        val app = shadowOf(ctx as Application)
        val paths = listOf(EditorTestMedia.video("red_64x36_1s.mp4"), EditorTestMedia.png())
        val scenario = ActivityScenario.launch<VideoEditActivity>(VideoEditActivity.newIntent(ctx, paths))
        val vm = open(scenario, 2)

        rule.onNodeWithContentDescription("全屏预览").performClick()           // fullscreen preview
        assertEquals(FullscreenPreviewActivity::class.java.name, app.nextStartedActivity.component?.className)

        rule.onAllNodesWithText(ctx.getString(R.string.export)).onLast().performClick()   // nav bar → sheet
        rule.onAllNodesWithText(ctx.getString(R.string.export)).onLast().performClick()   // sheet → export
        // waitForIdle inside the loop lets Compose and the export move forward between looper
        // passes. Peeking leaves the started intent in place.
        awaitTrue { rule.waitForIdle(); app.peekNextStartedActivity()?.component?.className == VideoShareActivity::class.java.name }
        // After handing off to the share page, the view model clears both the exported path and
        // the busy flag.
        assertTrue(vm.uiState.value.exportedFilePath == null && !vm.uiState.value.isExporting)

        val before = vm.currentDraftPath                                          // (the export saved one already)
        scenario.onActivity { it.onBackPressedDispatcher.onBackPressed() }       // back saves a draft
        // A new path that also exists on disk shows that the back press wrote a fresh draft.
        awaitTrue { vm.currentDraftPath != before && File(vm.currentDraftPath).exists() }
        val draft = vm.currentDraftPath
        // Closed before reopening, so only the reopened activity runs from here on.
        scenario.close()

        val reopened = ActivityScenario.launch<VideoEditActivity>(VideoEditActivity.newIntentFromDraft(ctx, draft))
        val vm2 = open(reopened, 2)
        // The reopened editor must rebuild the same timeline length, within 0.01 s.
        assertEquals(vm.uiState.value.totalDurationSec, vm2.uiState.value.totalDurationSec, 0.01f)
        reopened.onActivity { it.onBackPressedDispatcher.onBackPressed() }       // back again: the draft is replaced
        awaitTrue { vm2.currentDraftPath != draft }
        val rows = runBlocking { AppDatabase.getInstance(ctx).draftVideoDao().queryAll() }.map { it.draftPath }
        // Exactly one row, holding the newest path, means the earlier draft's row was removed
        // rather than kept alongside it.
        assertEquals(listOf(vm2.currentDraftPath), rows)
        reopened.close()
    }
}

