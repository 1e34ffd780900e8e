/*
 * Checks that MainActivity routes to the matching result screen when launched with notification
 * extras carrying a database row id and an AiNotificationType name. Each case inserts a row,
 * builds MainActivity through Robolectric and polls the main looper until the next started
 * activity appears. It then inspects that activity's component and extras. The local server is
 * started once for the class, before any test runs.
 */
package com.jalvomex.editor.slideshow.songs.record.album

import android.content.Intent
import android.os.Looper
import androidx.test.core.app.ApplicationProvider
import com.jalvomex.editor.slideshow.songs.record.album.data.db.AiMusicEntity
import com.jalvomex.editor.slideshow.songs.record.album.data.db.AiVideoEntity
import com.jalvomex.editor.slideshow.songs.record.album.data.db.AppDatabase
import com.jalvomex.editor.slideshow.songs.record.album.ui.aimusic.AiMusicExportActivity
import com.jalvomex.editor.slideshow.songs.record.album.ui.magicfx.component.AiNotificationType
import com.jalvomex.editor.slideshow.songs.record.album.ui.magicfx.export.MagicFxExportActivity
import com.jalvomex.editor.slideshow.songs.record.album.ui.magicfx.model.MagicFxItemModel
import kotlinx.coroutines.runBlocking
import localserver.LocalServer
import org.junit.Assert.assertEquals
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {
    companion object {
        @JvmStatic @BeforeClass fun server() { LocalServer.start() }
    }

    private val app = ApplicationProvider.getApplicationContext<App>()

    private fun openFromNotification(id: Long, type: AiNotificationType): Intent {
        val intent = Intent(app, MainActivity::class.java)
            .putExtra(App.EXTRA_NOTIFICATION_ENTITY_ID, id).putExtra(App.EXTRA_NOTIFICATION_TYPE, type.name)
        val main = Robolectric.buildActivity(MainActivity::class.java, intent).setup().get()
        // The five-second wall-clock deadline allows for work that finishes off the main thread;
        // idling the main looper on each pass runs whatever that work posted back.
        val end = System.currentTimeMillis() + 5000
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            shadowOf(main).nextStartedActivity?.let { return it }
            Thread.sleep(20)
        }
        // Reaching the deadline fails the test instead of returning a null intent.
        error("no result screen opened")
    }

    @Test fun aiNotificationExtrasOpenTheVideoOrMusicResult() {
        val db = AppDatabase.getInstance(app)
        val videoId = runBlocking { db.aiVideoDao().insert(AiVideoEntity(fxMaterialId = "m9", resultVideoPath = "/r/v.mp4")) }
        val video = openFromNotification(videoId, AiNotificationType.VIDEO)
        // The video row's fields must come back in the parcelable model, which proves the row was
        // loaded by its id.
        assertEquals(MagicFxExportActivity::class.java.name, video.component!!.className)
        val model = video.getParcelableExtra<MagicFxItemModel>(MagicFxExportActivity.KEY_MODEL)!!
        assertEquals("m9", model.fxMaterialId); assertEquals("/r/v.mp4", model.resultVideoPath)

        val musicId = runBlocking { db.aiMusicDao().insert(AiMusicEntity(musicTitle = "Song", musicLocalPath = "/r/s.mp3")) }
        val music = openFromNotification(musicId, AiNotificationType.MUSIC)
        assertEquals(AiMusicExportActivity::class.java.name, music.component!!.className)
        // The music screen is expected to carry key_come_in_type 1; the default 0 would mean the
        // extra was missing.
        assertEquals(1, music.getIntExtra("key_come_in_type", 0))
    }
}
