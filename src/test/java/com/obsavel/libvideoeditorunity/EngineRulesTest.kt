/*
 * Checks what removing a video clip does to transitions and clip times, and that a reverse job on
 * a deleted source fails without touching the clip. Transitions come from a folder holding a
 * config.json with a duration of 1000. addTransition's index is the boundary after the video clip
 * at that index.
 */
package com.obsavel.libvideoeditorunity

import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import java.io.File

@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class EngineRulesTest {
    @Test
    fun removingAClipDropsItsTransitionAndClosesTheGap() {
        val pm = EngineTestMedia.timeline()
        val dir = File(EngineTestMedia.dir, "fade").apply { mkdirs() }
        File(dir, "config.json").writeText("""{"duration":1000}""")
        val transition = pm.addTransition(dir.path, 1)
        // 0.5 s becomes 500_000 in transitionDuration, a million per second, matching the config's
        // 1000 becoming 1_000_000.
        pm.adjustTransitionDuration(0.5f, transition)
        assertEquals(0.5f, transition.duration, 0.001f)
        assertEquals(500_000L, transition.transitionClip!!.transitionDuration)

        // Transition 1 joins blue and the photo. Removing blue takes that transition with it and
        // leaves red at 0–1 and the photo at 1–4, so the timeline lasts 4 s.
        pm.removeClip(pm.videoArray[1])
        assertTrue(pm.transitionArray.isEmpty())
        assertEquals(4f, pm.timelineDuration, 0.01f)
        assertEquals(listOf(0f, 1f), pm.videoArray.map { it.clipInTrackIn })
    }

    @Test
    fun removingAClipKeepsTheOtherTransitionsOnTheirBoundaries() {
        val pm = EngineTestMedia.timeline()
        // A fourth clip goes in after the photo, so index 2 is the photo's boundary with it.
        pm.insertClip(EngineTestMedia.clip(YZPlayerClipMediaType.Video, EngineTestMedia.video("red_64x36_1s.mp4")), 3)
        val dir = File(EngineTestMedia.dir, "fade").apply { mkdirs() }
        File(dir, "config.json").writeText("""{"duration":1000}""")
        val last = pm.addTransition(dir.path, 2)
        val first = pm.addTransition(dir.path, 0)

        // Removing blue leaves first on red's boundary at 0. last, now after the second remaining
        // clip, moves from 2 to 1.
        pm.removeClip(pm.videoArray[1])
        assertEquals(listOf(0, 1), listOf(first, last).map { it.clipTransitionIndex })
    }

    @Test
    fun reversingAMissingFileReportsErrorAndKeepsTheClip() {
        val pm = EngineTestMedia.timeline()
        val red = pm.videoArray[0]
        val source = red.clipFilePath
        File(source).delete()
        var status = YZPlayerClipProgressStatus.Known
        red.reverseVideoClipWithOutputStr(File(EngineTestMedia.dir, "r.mp4").path) { _, s -> status = s }
        red.startReverseVideoClip()
        // Waits up to 5 s for Error, which the job reports through the main looper.
        assertTrue(EngineTestMedia.idleUntil { status == YZPlayerClipProgressStatus.Error })
        assertEquals(source, red.clipFilePath)
        assertEquals(YZPlayerClipReverseStatus.None, red.reverseStatus)
    }
}
