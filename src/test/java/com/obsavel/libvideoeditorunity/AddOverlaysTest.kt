/*
 * Adds one item of each overlay kind to the shared three-clip timeline and checks that each lands
 * alone in its own list with the right track points and duration. Music and sound take their WAV
 * lengths, and the picture-in-picture video takes its one second. Sticker, subtitle and mosaic get
 * their points set by hand, and the transition reads its length from config.json.
 */
package com.obsavel.libvideoeditorunity

import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import java.io.File

@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class AddOverlaysTest {
    @Test
    fun addedItemsLandInTheirArraysWithTrackPoints() {
        val pm = EngineTestMedia.timeline()
        val music = pm.addSoundClipWithPath(EngineTestMedia.wav("tone.wav", 2), YZPlayerClipMediaType.Music)
        val sound = pm.addSoundClipWithPath(EngineTestMedia.wav("beep.wav", 1), YZPlayerClipMediaType.Sound)
        assertEquals(listOf(music), pm.musicArray)
        assertEquals(0f to 2f, music.clipInTrackIn to music.clipInTrackOut)
        assertEquals(listOf(sound), pm.soundArray)
        assertEquals(1f, sound.duration, 0.01f)

        val pip = pm.addPIPWithFilePath(EngineTestMedia.video("red_64x36_1s.mp4"), true)
        assertEquals(listOf(pip), pm.overlayVideoArray)
        assertEquals(1f, pip.clipInTrackOut, 0.01f)

        val sticker = pm.addStickerWithPath(EngineTestMedia.png("sticker.png"), YZPlayerClipMediaType.Sticker)
        val subtitle = pm.addSubTitleWithText("Hello")
        val mosaic = pm.addMosicaClipWithFilePath("")
        for ((clip, array) in listOf(sticker to pm.stickerArray, subtitle to pm.subTitleArray, mosaic to pm.mosaicArray)) {
            assertEquals(listOf(clip), array)
            clip.clipInTrackIn = 1f
            clip.clipInTrackOut = 2.5f
            // Duration follows the track points: 2.5 - 1 = 1.5 for all three kinds.
            assertEquals(1.5f, clip.duration, 0.01f)
        }
        assertNotNull(sticker.stickerClip)
        assertNotNull(mosaic.mosaicClip)

        val dir = File(EngineTestMedia.dir, "fade").apply { mkdirs() }
        File(dir, "config.json").writeText("""{"duration":1000}""")
        val transition = pm.addTransition(dir.path, 0)
        assertEquals(listOf(transition), pm.transitionArray)
        // The config's 1000 comes back as 1_000_000, a thousand to one.
        assertEquals(1_000_000L, transition.transitionClip!!.transitionDuration)
        // Index 0 is the boundary after the first video, and that clip's UUID is kept as preUUID.
        assertEquals(pm.videoArray[0].clipUUID, transition.preUUID)
    }
}
