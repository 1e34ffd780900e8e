/*
 * Opens the dub page in Robolectric and drives its Compose content. The first test grants the
 * microphone, records, confirms, and checks both the result the page returns and the editor object
 * from EditorTestMedia.editor(). The second leaves the microphone ungranted and answers the system
 * request itself.
 */
package com.jalvomex.editor.slideshow.songs.record.album.ui.videoedit.videotimelineviewcontroller.timelineviewcontroller.timelineview.videoeditmusic

import android.Manifest
import android.app.Activity
import android.app.Application
import android.content.pm.PackageManager
import androidx.compose.ui.test.isDialog
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.test.core.app.ActivityScenario
import com.jalvomex.editor.slideshow.songs.record.album.R
import com.jalvomex.editor.slideshow.songs.record.album.ui.videoedit.videotimelineviewcontroller.timelineviewcontroller.timelinemainvc.EditorTestMedia
import com.jalvomex.editor.slideshow.songs.record.album.ui.videoedit.videotimelineviewcontroller.timelineviewcontroller.timelinemainvc.EditorTestMedia.ctx
import com.jalvomex.editor.slideshow.songs.record.album.ui.videoedit.videotimelineviewcontroller.timelineviewcontroller.timelinemainvc.VideoEditTool
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** The dub page records on the open editor's timeline and hands the recording back. */
@RunWith(RobolectricTestRunner::class)
class VideoEditDubActivityTest {
    @get:Rule val rule = createEmptyComposeRule()

    @Test
    fun recordingThenConfirmReturnsTheRecordingAndGoesBackToTheMusicBar() {
        val vm = EditorTestMedia.editor()
        // Granted before launch so the talk click records at once. The second test leaves this out
        // and gets a permission request instead.
        shadowOf(ctx as Application).grantPermissions(Manifest.permission.RECORD_AUDIO)
        // ForResult so that s.result can be read. Reading it waits for the activity to finish,
        // which the confirm click is expected to cause.
        ActivityScenario.launchActivityForResult<VideoEditDubActivity>(VideoEditDubActivity.createIntent(ctx, 1f)).use { s ->
            rule.onNodeWithText(ctx.getString(R.string.click_to_talk)).performClick()
            // This click finds its node by text, so the talk label must have given way to the end
            // label. If recording never started, the click fails.
            rule.onNodeWithText(ctx.getString(R.string.click_to_end)).performClick()
            assertTrue(vm.uiState.value.isDubRecording)
            rule.onNodeWithContentDescription(ctx.getString(R.string.confirm)).performClick()
            assertEquals(Activity.RESULT_OK, s.result.resultCode)
            // Only a voice_records folder somewhere in the path is required; the file name itself
            // is not checked.
            assertTrue(s.result.resultData.getStringExtra(VideoEditDubActivity.KEY_RESULT_RECORD_PATH)!!.contains("voice_records"))
        }
        // Read after use has closed the scenario, once the page has handed control back to the
        // editor.
        assertEquals(VideoEditTool.MUSIC, vm.uiState.value.activeTool)
    }

    @Test
    fun refusingTheMicrophoneOffersTheAppSettings() {
        EditorTestMedia.editor()
        ActivityScenario.launch<VideoEditDubActivity>(VideoEditDubActivity.createIntent(ctx, 1f)).use { s ->
            rule.onNodeWithText(ctx.getString(R.string.click_to_talk)).performClick()
            s.onActivity { a ->                                           // the user refuses the system request
                val request = shadowOf(a).lastRequestedPermission
                // Robolectric shows no system dialog. The recorded request is answered here with
                // its own request code and names and a single DENIED result.
                a.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, intArrayOf(PackageManager.PERMISSION_DENIED))
            }
            // Only the presence of some dialog window is checked, not its text or its buttons.
            rule.onNode(isDialog()).assertExists()
        }
    }
}
