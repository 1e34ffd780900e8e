/*
 * Seeks and plays the shared 6 s timeline with isAutoCircle off, keeping every progress value the
 * play delegate reports. Progress is the current time as a fraction of the whole timeline.
 */
package com.obsavel.libvideoeditorunity

import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class PlaySeekTest {
    @Test
    fun seekAndPlayReportProgressThenFinish() {
        val pm = EngineTestMedia.timeline()
        val progress = mutableListOf<Float>()
        var finished = false
        pm.isAutoCircle = false
        pm.playControlDelegate = object : YZPlayerManagerPlayerControlDelegate {
            override fun yzplayerPlayProgress(p: Float) { progress += p }
            override fun yzplayerDidFinishPlay() { finished = true }
        }
        // 3 s of 6 s gives 0.5. A seek alone must report progress, with no play.
        pm.playerSeek(3f)
        EngineTestMedia.idleUntil { progress.isNotEmpty() }
        assertEquals(0.5f, progress.last(), 0.01f)
        assertEquals(3f, pm.currentTime, 0.01f)

        // From 5.7 s only 0.3 s remains, so finishing fits well inside idleUntil's default 5 s.
        pm.playerSeek(5.7f)
        pm.playerManagerPlay()
        assertTrue(EngineTestMedia.idleUntil { finished })
        assertTrue(progress.last() > 0.95f)
        assertEquals(6f, pm.currentTime, 0.05f)
    }
}
