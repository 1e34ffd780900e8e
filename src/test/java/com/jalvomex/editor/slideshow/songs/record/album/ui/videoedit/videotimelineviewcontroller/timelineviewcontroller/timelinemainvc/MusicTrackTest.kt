/*
 * Drives the editor view model's music bar and audio-track calls, then checks the player manager's
 * music, sound and dub arrays. Edits land asynchronously, so each step waits with `awaitTrue` for
 * the array size or state it expects before moving on. The first test walks one scenario from
 * start to end, and each later step relies on the clips the earlier ones left. The other two pin
 * the trim values of a clip added at the playhead's end and of a loop turned back on.
 */
package com.jalvomex.editor.slideshow.songs.record.album.ui.videoedit.videotimelineviewcontroller.timelineviewcontroller.timelinemainvc

import com.jalvomex.editor.slideshow.songs.record.album.ui.videoedit.videotimelineviewcontroller.timelineviewcontroller.timelineview.bottomsetview.BottomSetMode
import com.jalvomex.editor.slideshow.songs.record.album.ui.videoedit.videotimelineviewcontroller.timelineviewcontroller.timelineview.bottomsetview.BottomSetType
import com.jalvomex.editor.slideshow.songs.record.album.ui.videoedit.videotimelineviewcontroller.timelineviewcontroller.timelinemainvc.EditorTestMedia.awaitTrue
import com.jalvomex.editor.slideshow.songs.record.album.ui.videoedit.videotimelineviewcontroller.timelineviewcontroller.timelinemainvc.EditorTestMedia.editor
import com.obsavel.libvideoeditorunity.EngineTestMedia
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The music bar's edits of a music clip, sound effects, a dub, audio out of a video and the original sound. */
@RunWith(RobolectricTestRunner::class)
class MusicTrackTest {

    @Test
    fun musicBarEditsTheClipAndTheOtherAudioKindsLandOnTheirTracks() {
        val vm = editor()
        val pm = vm.playManager
        vm.addMusicClip(EngineTestMedia.wav("tune.wav", 6), 6f, musicName = "tune")
        // Both the engine array and the UI rows must update before the clip can be selected.
        awaitTrue { pm.musicArray.size == 1 && vm.uiState.value.musicRows.isNotEmpty() }
        val music = pm.musicArray.single()
        vm.selectMusicClip(music)
        val loop = music.audioLoop
        // Only a change of `audioLoop` is checked, since its starting value depends on defaults.
        vm.onMusicBottomSetClick(BottomSetMode.REPEAT); awaitTrue { music.audioLoop != loop }
        vm.onMusicBottomSetClick(BottomSetMode.VOLUME_FOR_MUSIC); vm.setClipVolume(0.3f)
        vm.setFade(true, true)
        assertTrue(music.volume == 0.3f && music.audioFadein && music.audioFadeout)
        vm.seekTo(1.5f); vm.selectMusicClip(music)                     // split at the playhead
        // Cutting at 1.5 s splits the one clip into two.
        vm.onMusicBottomSetClick(BottomSetMode.CUT); awaitTrue { pm.musicArray.size == 2 }
        vm.selectMusicClip(pm.musicArray[0])
        // Copy adds a third clip, and delete then removes the selected one, returning to two.
        vm.onMusicBottomSetClick(BottomSetMode.COPY); awaitTrue { pm.musicArray.size == 3 }
        vm.onMusicBottomSetClick(BottomSetMode.DELETE); awaitTrue { pm.musicArray.size == 2 }
        vm.selectMusicClip(pm.musicArray[0]); vm.setReplacingMusicClip(true)          // replace
        vm.replaceMusicClip(EngineTestMedia.wav("other.wav", 2), 2f, "", musicName = "other")
        // A replace swaps the clip rather than adding one, so the count stays at 2 and the
        // replacing flag ends false.
        awaitTrue { pm.musicArray.any { it.musicName == "other" } && pm.musicArray.size == 2 }
        assertFalse(vm.uiState.value.isReplacingMusic)

        vm.addSoundClip(EngineTestMedia.wav("beep.wav", 1), soundName = "beep")        // sound effect
        awaitTrue { pm.soundArray.size == 1 && pm.soundArray.single().clipInTrackOut > 0f &&
            vm.uiState.value.musicBottomSetType == BottomSetType.SOUND }                 // its bar opens
        vm.seekTo(1f); vm.startPlayForRecording(); vm.pauseIfPlaying()                 // a dub recorded from 1 s
        vm.onDubClipAdded(EngineTestMedia.wav("voice.wav", 2))
        awaitTrue { pm.dubArray.size == 1 && !vm.uiState.value.isDubRecording }
        // The dub starts at the playhead where recording began, within 0.05 s.
        assertEquals(1f, pm.dubArray.single().clipInTrackIn, 0.05f)
        vm.seekTo(0f)
        vm.extractAudioFromVideo(EditorTestMedia.video("blue_36x64_2s.mp4"), 500, 1500)  // audio out of a video
        // The 500..1500 ms arguments become a trim of 0.5..1.5 s on the new music clip.
        awaitTrue { pm.musicArray.any { it.isSeperationToMusic && it.clipTrimin == 0.5f && it.clipTrimout == 1.5f } }

        val on = vm.uiState.value.isOriginalSoundOn                                      // original sound off / on
        // Each call flips the sound, so two calls bring both the engine switch and the UI flag
        // back to where they started.
        vm.muteOriginalSound(); assertEquals(!on, pm.videoAudioSwtich)
        vm.muteOriginalSound(); assertEquals(on, vm.uiState.value.isOriginalSoundOn)
    }

    @Test
    fun musicAddedWithThePlayheadAtTheEndKeepsAPositiveTrim() {
        val vm = editor()
        vm.seekTo(vm.uiState.value.totalDurationSec)                                    // e.g. after playback finished
        vm.addMusicClip(EngineTestMedia.wav("late.wav", 3), 3f, musicName = "late")
        awaitTrue { vm.playManager.musicArray.size == 1 && vm.uiState.value.musicRows.isNotEmpty() }
        val music = vm.playManager.musicArray.single()
        // With the playhead at the very end, the added clip must still have a trim-out greater
        // than its trim-in.
        assertTrue(music.clipTrimout > music.clipTrimin)
    }

    @Test
    fun repeatTurnedBackOnGivesAMusicClipItsOwnTrimEndNotTheLastAddedOnes() {
        val vm = editor()
        val pm = vm.playManager
        vm.addMusicClip(EngineTestMedia.wav("first.wav", 6), 6f, musicName = "first", trimIn = 1f, trimOut = 2f)
        awaitTrue { pm.musicArray.size == 1 && vm.uiState.value.musicRows.isNotEmpty() }
        val first = pm.musicArray.single()
        val ownTrimEnd = first.clipTrimout                                               // 2: the 1..2 picked
        vm.addMusicClip(EngineTestMedia.wav("second.wav", 6), 6f, musicName = "second") // the whole source
        // The second add makes another clip current, so the first clip is selected again below
        // before its loop is toggled.
        awaitTrue { pm.musicArray.size == 2 && vm.uiState.value.currentMusicClip !== first }
        vm.selectMusicClip(first)
        vm.onMusicBottomSetClick(BottomSetMode.REPEAT)                                   // loop off
        awaitTrue { !vm.uiState.value.musicBottomSetState.musicRepeatOn }
        vm.onMusicBottomSetClick(BottomSetMode.REPEAT)                                   // and on again
        awaitTrue { vm.uiState.value.musicBottomSetState.musicRepeatOn }
        // After looping off and back on, the first clip keeps its own 2 s trim end rather than
        // taking the later clip's value.
        assertEquals(ownTrimEnd, first.clipTrimout, 0.01f)
    }
}
