/*
 * Exercises YZForwardAndUndoTools, an object shared by all tests, so each test first clears its
 * records with cleanAllDataArray. A change is recorded with its type, the clip and the manager.
 * undoToRecordeWithCurrentTimeline and forwardToRecordeWithCurrentTimeline then step back and
 * forward through those records on the manager.
 */
package com.obsavel.libvideoeditorunity

import com.obsavel.libvideoeditorunity.undo.YZForwardAndUndoTools
import com.obsavel.libvideoeditorunity.undo.YZForwardAndUndoToolsType
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class UndoRedoTest {
    @Test
    fun undoWalksBackThroughTrimMusicAndStickerAndRedoReappliesThem() {
        val pm = EngineTestMedia.timeline()
        val undo = YZForwardAndUndoTools
        undo.cleanAllDataArray()
        val blue = pm.videoArray[1]
        // The trim is recorded before blue changes, while the music and the sticker are recorded
        // after they are added.
        undo.recordeEveryThingChangedWithType(YZForwardAndUndoToolsType.ClipTrim, blue, pm)
        blue.clipTrimout = 1f
        val music = pm.addSoundClipWithPath(EngineTestMedia.wav("tone.wav", 2), YZPlayerClipMediaType.Music)
        undo.recordeEveryThingChangedWithType(YZForwardAndUndoToolsType.MusicAdd, music, pm)
        val sticker = pm.addStickerWithPath(EngineTestMedia.png("sticker.png"), YZPlayerClipMediaType.Sticker)
        undo.recordeEveryThingChangedWithType(YZForwardAndUndoToolsType.OverlayAdd, sticker, pm)
        // Reads blue's trim out and the music and sticker counts afresh on each call.
        val state = { Triple(pm.videoArray[1].clipTrimout, pm.musicArray.size, pm.stickerArray.size) }
        assertEquals(Triple(1f, 1, 1), state())

        // Undo runs newest first: the sticker goes, then the music, then blue's trim returns to
        // its full 2 s.
        val back = listOf(Triple(1f, 1, 0), Triple(1f, 0, 0), Triple(2f, 0, 0))
        for (expected in back) {
            undo.undoToRecordeWithCurrentTimeline(pm) {}
            assertEquals(expected, state())
        }
        assertFalse(undo.canUndo)
        assertTrue(undo.canForward)
        // Redo walks forward through the same states: the reversed list minus the state already
        // reached, then the full state.
        for (expected in back.reversed().drop(1) + listOf(Triple(1f, 1, 1))) {
            undo.forwardToRecordeWithCurrentTimeline(pm) {}
            assertEquals(expected, state())
        }
        assertFalse(undo.canForward)
        // Trimmed blue lasts 1 s, so the timeline is 1 + 1 + 3 = 5 once everything is redone.
        assertEquals(5f, pm.timelineDuration, 0.01f)
    }

    @Test
    fun redoOfAMusicSplitCutsTheFirstPieceAtTheSplitAgain() {
        val pm = EngineTestMedia.timeline()
        val undo = YZForwardAndUndoTools
        undo.cleanAllDataArray()
        val music = pm.addSoundClipWithPath(EngineTestMedia.wav("tone.wav", 4), YZPlayerClipMediaType.Music)
        pm.splitAudioClip(1.5f, music)
        // Here the split is recorded after it happens.
        undo.recordeEveryThingChangedWithType(YZForwardAndUndoToolsType.MusicSplit, music, pm)
        val firstPiece = { pm.musicArray[0].let { it.clipTrimout to it.clipInTrackOut } }
        val split = firstPiece()

        undo.undoToRecordeWithCurrentTimeline(pm) {}
        assertEquals(1, pm.musicArray.size)
        undo.forwardToRecordeWithCurrentTimeline(pm) {}
        assertEquals(2, pm.musicArray.size)
        // Redo must cut the first piece at 1.5 s again, with the same trim out and track out as
        // the original split.
        assertEquals(split, firstPiece())
    }
}
