/*
 * Checks how the shared timeline lays its clips end to end, each taking its own length: red 1 s,
 * blue 2 s and the photo the 3 s that clip() gives it, 6 s in all. Sizes are read from the files.
 */
package com.obsavel.libvideoeditorunity

import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class TimelineBuildTest {
    @Test
    fun twoVideosAndPhotoLineUpWithTheirMediaDurations() {
        val pm = EngineTestMedia.timeline()
        // The three clips in timeline order, as EngineTestMedia.timeline() adds them.
        val (red, blue, photo) = pm.videoArray
        assertEquals(6f, pm.timelineDuration, 0.01f)
        assertEquals(listOf(0f, 1f, 3f), pm.videoArray.map { it.clipInTrackIn })
        assertEquals(listOf(1f, 3f, 6f), pm.videoArray.map { it.clipInTrackOut })
        assertEquals(2f, blue.sourceDuration, 0.01f)
        assertEquals(64f to 36f, red.clipInfoWidth to red.clipInfoHeight)
        assertEquals(40f to 30f, photo.clipInfoWidth to photo.clipInfoHeight)
        assertEquals(3f, photo.duration, 0.01f)
    }
}
