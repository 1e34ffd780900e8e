/*
 * Drives the MagicFx flow under Robolectric. It goes from the upload activity to the export
 * activity and on to share and report, then checks the failure notification on its own. A
 * LocalServer is started once for the class, and both tests run against it. Most steps go through
 * four helpers. tap clicks a node by its text and waits for idle. shown probes for text. opened
 * polls the intents the activity started for a result. photo writes a small JPEG. The main test is
 * one ordered chain, and each step reads state the previous step left in the upload or export
 * activity.
 */
package com.jalvomex.editor.slideshow.songs.record.album.ui.magicfx

import android.Manifest
import android.app.Activity
import android.app.Notification
import android.app.NotificationManager
import android.content.Intent
import android.graphics.Bitmap
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performSemanticsAction
import androidx.lifecycle.ViewModelProvider
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import com.jalvomex.editor.slideshow.songs.record.album.App
import com.jalvomex.editor.slideshow.songs.record.album.R
import com.jalvomex.editor.slideshow.songs.record.album.ui.AiTestSupport
import com.jalvomex.editor.slideshow.songs.record.album.ui.magicfx.component.AiNotificationType
import com.jalvomex.editor.slideshow.songs.record.album.ui.magicfx.component.AiVideoNotificationManager
import com.jalvomex.editor.slideshow.songs.record.album.ui.magicfx.crop.CropBitmapHolder
import com.jalvomex.editor.slideshow.songs.record.album.ui.magicfx.crop.MagicFxCropActivity
import com.jalvomex.editor.slideshow.songs.record.album.ui.magicfx.export.MagicFxExportActivity
import com.jalvomex.editor.slideshow.songs.record.album.ui.magicfx.export.MagicFxExportViewModel
import com.jalvomex.editor.slideshow.songs.record.album.ui.magicfx.model.MagicFxItemModel
import com.jalvomex.editor.slideshow.songs.record.album.ui.magicfx.upload.MagicFxUploadActivity
import com.jalvomex.editor.slideshow.songs.record.album.ui.share.VideoShareActivity
import com.jalvomex.editor.slideshow.songs.record.album.ui.videoedit.albumview.AlbumViewActivity
import java.io.File
import localserver.AiBackend
import localserver.LocalServer
import org.json.JSONArray
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

/** MagicFx photo → video (J4) and its result page (J5): disclaimer, pick, crop, prompt, start, save/share, report. */
@RunWith(RobolectricTestRunner::class)
class MagicFxTest {
    /**
     * An empty rule launches no host of its own, so it queries whichever activity ActivityScenario
     * has launched and resumed.
     */
    @get:Rule val rule = createEmptyComposeRule()
    /**
     * A getter, so each use fetches the application context afresh.
     */
    private val app get() = ApplicationProvider.getApplicationContext<App>()

    companion object {
        // Runs once before any test in the class, so every test talks to the same running server.
        @JvmStatic @BeforeClass fun server() { LocalServer.start() }
    }

    /** Clicks through the node's click action (the node may lie outside Robolectric's small window). */
    private fun tap(text: String) = rule.onNodeWithText(text, substring = true).performSemanticsAction(SemanticsActions.OnClick).also { rule.waitForIdle() }
    /**
     * Returns false instead of failing when nothing matches, so it can serve as a polling
     * condition.
     */
    private fun shown(text: String) = rule.onAllNodesWithText(text, substring = true).fetchSemanticsNodes().isNotEmpty()
    /** The next page [activity] opened for a result that is a [page]; waits for it. */
    private fun opened(activity: Activity, page: Class<*>, timeoutMs: Long = 30_000): Intent {
        // Written inside the waitFor lambda and read after it, so it lives outside.
        var found: Intent? = null
        AiTestSupport.waitFor(timeoutMs) {
            // Each call takes the next started-for-result intent off the shadow's queue until it
            // is empty. Intents for other pages that come before the match are consumed and
            // dropped.
            found = generateSequence { shadowOf(activity).nextStartedActivityForResult?.intent }.firstOrNull { it.component?.className == page.name }
            found != null
        }
        // If waitFor returns without the condition holding, found is still null and this throws.
        return found!!
    }
    /**
     * A 64x48 bitmap compressed at quality 90 into the cache. A repeated name overwrites the same
     * file, and the result is its path.
     */
    private fun photo(name: String) = File(app.cacheDir, name).apply {
        outputStream().use { Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, it) }
    }.path

    @Test fun elementPhotosPickedCroppedAndStartedGiveAVideoToShareAndReport() {
        AiTestSupport.points(500)
        // Written with commit, which writes synchronously, before the upload page is launched, so
        // the page already sees the flag as set when it starts.
        app.getSharedPreferences("magicfx_course_prefs", 0).edit().putBoolean("already_show_course_ELEMENT", true).commit()
        // materialPaper is the text later checked as the prompt the upload page sends on to the
        // export page.
        val model = MagicFxItemModel(fxMaterialId = "7", materialId = "7", function = "element", categoryId = "element_aiqi",
            platformId = "element", modelName = "Elements", materialPaper = "two friends dancing")
        // Assigned inside onActivity, which runs before launch returns here.
        lateinit var upload: MagicFxUploadActivity
        ActivityScenario.launch<MagicFxUploadActivity>(Intent(app, MagicFxUploadActivity::class.java)
            .putExtra(MagicFxUploadActivity.KEY_MODEL, model)).onActivity { upload = it }

        // the AI disclaimer comes before the first pick; agreeing opens the photo picker
        rule.onNodeWithContentDescription("Photo 1").performClick()
        tap(app.getString(R.string.hp396))
        val picker = opened(upload, AlbumViewActivity::class.java)
        // Delivers the picker's result by hand: RESULT_OK with a one-item list holding the path of
        // the new JPEG.
        shadowOf(upload).receiveResult(picker, Activity.RESULT_OK,
            Intent().putStringArrayListExtra(AlbumViewActivity.KEY_RESULT_PATHS, arrayListOf(photo("p1.jpg"))))
        // Slot 0 fills some time after the result arrives, not during receiveResult, so it is
        // polled.
        AiTestSupport.waitFor { upload.viewModel.uiState.value.elementImages[0] != null }

        // crop: the original goes to the crop page, the cropped bitmap replaces the slot
        upload.cropSingleImage(0)
        val crop = opened(upload, MagicFxCropActivity::class.java)
        val cropped = Bitmap.createBitmap(32, 32, Bitmap.Config.ARGB_8888)
        // The holder is set before the result is delivered, because the RESULT_OK arrives with no
        // data Intent and the bitmap is read from the holder.
        CropBitmapHolder.croppedBitmap = cropped
        shadowOf(upload).receiveResult(crop, Activity.RESULT_OK, null)
        // Checks identity, not equality: the slot holds that exact bitmap object.
        assertSame(cropped, upload.viewModel.uiState.value.elementImages[0])

        tap("Start")
        val exportIntent = opened(upload, MagicFxExportActivity::class.java)
        // The model carried to the export page; its prompt must equal the materialPaper given at
        // the start.
        val sent = exportIntent.getParcelableExtra<MagicFxItemModel>(MagicFxExportActivity.KEY_MODEL)!!
        assertEquals("two friends dancing", sent.prompt)
        // uploadImagePaths is a JSON array string, and its first entry must name a file that
        // exists on disk.
        assertTrue(File(JSONArray(sent.uploadImagePaths).getString(0)).exists())

        lateinit var export: MagicFxExportActivity
        // Relaunches with the very intent the upload page built, so the export page gets the same
        // extras.
        ActivityScenario.launch<MagicFxExportActivity>(exportIntent).onActivity { export = it }
        rule.waitUntil(60_000) { shown("Save / Share") }
        // The last job the AiBackend recorded must carry the function name videocreate.
        assertEquals("videocreate", AiBackend.submits.last().fn)
        tap("Save / Share")
        val share = shadowOf(export).nextStartedActivity
        assertEquals(VideoShareActivity::class.java.name, share.component!!.className)
        // ViewModelProvider on the same activity returns the activity's existing view model, so
        // this reads the path the export actually produced.
        assertTrue(File(ViewModelProvider(export)[MagicFxExportViewModel::class.java].uiState.value.videoPath).length() > 0)

        // report: the server's report types, then upload and submit
        tap("Report")
        AiTestSupport.waitFor { shown("Poor quality") }
        tap("Submit")
        // Waits for any toast to appear before comparing its text.
        AiTestSupport.waitFor { ShadowToast.getTextOfLatestToast() != null }
        assertEquals("Report submitted", ShadowToast.getTextOfLatestToast())
    }

    @Test fun aFailedVideoJobIsNotNotifiedAsDone() {
        // Grants the notification permission so the shadow manager records what gets posted.
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS)
        AiVideoNotificationManager.showFailure(AiNotificationType.VIDEO, app)
        // Only the most recent notification is checked, so any earlier ones don't matter.
        val posted = shadowOf(app.getSystemService(NotificationManager::class.java)).allNotifications.last()
        assertEquals(app.getString(R.string.hp553), posted.extras.getCharSequence(Notification.EXTRA_TEXT).toString())
    }
}
