/*
 * Edits the shared timeline in one sequence of trim, speed, split and reverse, so each assertion
 * depends on the steps before it.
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
class TrimSplitSpeedReverseTest {
    @Test
    fun trimSpeedSplitAndReverseChangeTimesAndFiles() {
        val pm = EngineTestMedia.timeline()
        val (red, blue) = pm.videoArray
        blue.clipTrimin = 0.5f
        blue.clipTrimout = 1.5f
        // Trimming blue to 0.5–1.5 leaves it 1 s, giving 1 + 1 + 3 = 5.
        assertEquals(5f, pm.timelineDuration, 0.01f)
        blue.speed = 2f
        // Speed 2 halves blue's 1 s to 0.5, giving 4.5 s, and blue now ends on the track at 1 +
        // 0.5 = 1.5.
        assertEquals(4.5f, pm.timelineDuration, 0.01f)
        assertEquals(1.5f, blue.clipInTrackOut, 0.01f)

        // Splitting red at 0.25 s leaves red with trim 0 to 0.25. The returned clip covers 0.25 to
        // 1 of the source and starts on the track at 0.25, and the array grows from 3 to 4.
        val second = pm.splitVideoClip(0.25f, red)
        assertEquals(4, pm.videoArray.size)
        assertEquals(0.25f, red.clipTrimout, 0.01f)
        assertEquals(0.25f to 1f, second.clipTrimin to second.clipTrimout)
        assertEquals(0.25f, second.clipInTrackIn, 0.01f)

        val out = File(EngineTestMedia.dir, "blue_reversed.mp4")
        var status = YZPlayerClipProgressStatus.Known
        blue.reverseVideoClipWithOutputStr(out.path) { _, s -> status = s }
        blue.startReverseVideoClip()
        // The reverse runs in the background, and idleUntil pumps the main looper until the
        // callback reports End.
        assertTrue(EngineTestMedia.idleUntil { status == YZPlayerClipProgressStatus.End })
        assertEquals(out.path, blue.clipFilePath)
        assertTrue(out.length() > 0)
        // The file is swapped, but the trim points set before the reverse stay as they were.
        assertEquals(0.5f to 1.5f, blue.clipTrimin to blue.clipTrimout)
        assertEquals(YZPlayerClipReverseStatus.Done, blue.reverseStatus)
    }
}
