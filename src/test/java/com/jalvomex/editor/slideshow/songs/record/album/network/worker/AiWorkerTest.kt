/*
 * Runs MagicFxWorker through WorkManager against the local AI and points backends. Results are
 * checked in the worker's output data, the aiVideo rows and the notification manager. app and dao
 * are getters, so every use reads the current application and database. row loads a row by id and
 * fails the test if it is missing, and AiTestSupport.waitFor blocks until its condition holds.
 */
package com.jalvomex.editor.slideshow.songs.record.album.network.worker

import android.Manifest
import android.app.NotificationManager
import androidx.test.core.app.ApplicationProvider
import androidx.work.OneTimeWorkRequestBuilder
import androidx.work.WorkInfo
import androidx.work.WorkManager
import androidx.work.workDataOf
import com.jalvomex.editor.slideshow.songs.record.album.App
import com.jalvomex.editor.slideshow.songs.record.album.data.db.AiMusicEntity
import com.jalvomex.editor.slideshow.songs.record.album.data.db.AiVideoEntity
import com.jalvomex.editor.slideshow.songs.record.album.data.db.AppDatabase
import com.jalvomex.editor.slideshow.songs.record.album.ui.AiTestSupport
import com.jalvomex.editor.slideshow.songs.record.album.ui.magicfx.component.AiVideoNotificationManager
import com.jalvomex.editor.slideshow.songs.record.album.ui.magicfx.export.MagicFxExportViewModel
import com.sysalor.points.api.PointsApi
import java.io.File
import kotlinx.coroutines.runBlocking
import localserver.AiBackend
import localserver.LocalServer
import localserver.PointsBackend
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** Background AI work (J9): the server's points refusal, recovery at start, completion notifications. */
@RunWith(RobolectricTestRunner::class)
class AiWorkerTest {
    private val app get() = ApplicationProvider.getApplicationContext<App>()
    private val dao get() = AppDatabase.getInstance(app).aiVideoDao()
    private fun row(id: Long) = runBlocking { dao.queryById(id)!! }

    companion object {
        @JvmStatic @BeforeClass fun server() { LocalServer.start() }
    }

    @Test fun serverRefusesAJobThePointsCannotPay() {
        AiTestSupport.points(10)
        val id = runBlocking { dao.insert(AiVideoEntity(function = "texttovideo", categoryId = "texttovideonew_aiqi")) }
        val request = OneTimeWorkRequestBuilder<MagicFxWorker>().setInputData(workDataOf(
            "functionType" to "texttovideo", "prompt" to "HD.a red fox", "aspectRatio" to "9:16",
            "consumeType" to "texttovideonew_aiqi", "entityId" to id,
        )).build()
        WorkManager.getInstance(app).enqueue(request)
        // info reads the WorkInfo again on each call, so every check sees the latest state.
        val info = { WorkManager.getInstance(app).getWorkInfoById(request.id).get()!! }
        AiTestSupport.waitFor { info().state.isFinished }
        assertEquals(WorkInfo.State.FAILED, info().state)
        // The worker must report the server's code in its output data; the default 0 would mean no
        // code arrived.
        assertEquals(1406, info().outputData.getInt(MagicFxWorker.KEY_POINTS_ERROR_CODE, 0))
        // netWorkStatus 0 is the same value the recovery test expects for failed rows, so a
        // refused job leaves its row failed.
        assertEquals(0, row(id).netWorkStatus)
    }

    @Test fun faceSwapLoadsItsTemplateAndSendsItsMaterialWithThePhoto() {
        AiTestSupport.points(500)
        PointsBackend.accounts[runBlocking { PointsApi.getPointId()!! }]!!.vipUntil = Long.MAX_VALUE // the VIP-only function
        // The photo is a copy of the server's sample face image in the app cache, so the worker
        // uploads a real file.
        val photo = File(app.cacheDir, "face.jpg").apply { writeBytes(File(LocalServer.dataDir, "media/sample_face.png").readBytes()) }
        val id = runBlocking { dao.insert(AiVideoEntity(function = "videofaceswap", categoryId = "videofaceswap_aiqi")) }
        val request = OneTimeWorkRequestBuilder<MagicFxWorker>().setInputData(workDataOf(
            "functionType" to "videofaceswap", "uploadImagePath" to photo.path, "consumeType" to "videofaceswap_aiqi",
            "platformId" to "videofaceswap", "entityId" to id, "jsonUrl" to LocalServer.fileUrl("faceswap_template.json"),
        )).build()
        WorkManager.getInstance(app).enqueue(request)
        AiTestSupport.waitFor { WorkManager.getInstance(app).getWorkInfoById(request.id).get()!!.state.isFinished }
        // The last submit recorded by the AI backend must carry this function, with modelfile
        // 103001 from the template among the signed parameters that were actually sent.
        val sent = AiBackend.submits.last()
        assertEquals("videofaceswap" to "103001", sent.fn to sent.signed["modelfile"])
        // Status 1, together with a non-empty result file, marks a finished job.
        assertEquals(1, row(id).netWorkStatus)
        assertTrue(File(row(id).resultVideoPath).length() > 0)
    }

    @Test fun startRecoversJobsWithAKeyFailsTheRestAndNotifiesCompletion() {
        LocalServer.start()
        // Granting POST_NOTIFICATIONS lets the completion notification be posted and observed.
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS)
        // The backend knows task R1 with a ready video, so the row holding mckId R1 can be
        // recovered; the effect row has no key.
        AiBackend.tasks["R1"] = AiBackend.Task("videocreate", LocalServer.fileUrl("ai/recovered-R1.mp4"))
        // netWorkStatus 2 marks these rows as processing when recovery starts.
        val kept = runBlocking { dao.insert(AiVideoEntity(function = "texttovideo", mckId = "R1", netWorkStatus = 2)) }
        val lost = runBlocking { dao.insert(AiVideoEntity(function = "effect", netWorkStatus = 2)) }
        val music = runBlocking { AppDatabase.getInstance(app).aiMusicDao().insert(AiMusicEntity(netWorkStatus = 2)) }

        runBlocking {
            MagicFxExportViewModel.recoverProcessingTasks(app)
            // Music rows are not recovered; resetProcessingToFailed sets the processing music row
            // to 0.
            AppDatabase.getInstance(app).aiMusicDao().resetProcessingToFailed()
        }
        // completion: a system notification for the row and the in-app event
        val notifications = shadowOf(app.getSystemService(NotificationManager::class.java))
        AiTestSupport.waitFor { notifications.allNotifications.isNotEmpty() }
        // events.replayCache keeps the last emitted event, so its entityId can be read after the
        // fact.
        assertEquals(kept, AiVideoNotificationManager.events.replayCache.last().entityId)
        assertEquals(1, row(kept).netWorkStatus)
        assertTrue(File(row(kept).resultVideoPath).length() > 0)
        assertEquals(0, row(lost).netWorkStatus)
        assertEquals(0, runBlocking { AppDatabase.getInstance(app).aiMusicDao().queryById(music)!!.netWorkStatus })
    }
}
