/*
 * Tests VideoEditViewModel directly, with no composed UI, starting from EditorTestMedia's
 * editor(). Its timeline holds three clips, with the second, blue clip running from 1 s to 3 s.
 * Most edits are checked with awaitTrue, which polls because their results show up after the call
 * returns. A few flags, such as fades, are asserted right away. Checks read either the current
 * uiState or the clip and array objects of the play manager, which edits change in place. That is
 * how undo and redo can be seen on a clip captured earlier.
 */
package com.jalvomex.editor.slideshow.songs.record.album.ui.videoedit.videotimelineviewcontroller.timelineviewcontroller.timelinemainvc

import android.net.Uri
import androidx.lifecycle.ViewModelStore
import com.jalvomex.editor.slideshow.songs.record.album.ui.videoedit.videotimelineviewcontroller.timelineviewcontroller.timelineview.sticker.StickerPickerItem
import com.jalvomex.editor.slideshow.songs.record.album.ui.videoedit.videotimelineviewcontroller.timelineviewcontroller.timelinemainvc.EditorTestMedia.awaitTrue
import com.jalvomex.editor.slideshow.songs.record.album.ui.videoedit.videotimelineviewcontroller.timelineviewcontroller.timelinemainvc.EditorTestMedia.ctx
import com.jalvomex.editor.slideshow.songs.record.album.ui.videoedit.videotimelineviewcontroller.timelineviewcontroller.timelinemainvc.EditorTestMedia.editor
import com.obsavel.libvideoeditorunity.YZPlayClipBKType
import com.jalvomex.editor.slideshow.songs.record.album.ui.videoedit.videotimelineviewcontroller.timelineviewcontroller.timelineview.edittext.LocalFontItems
import com.jalvomex.editor.slideshow.songs.record.album.ui.videoedit.videotimelineviewcontroller.timelineviewcontroller.timelineview.edittext.SubtitleAnimationSegment
import com.jalvomex.editor.slideshow.songs.record.album.ui.videoedit.videotimelineviewcontroller.timelineviewcontroller.timelineview.edittext.SubtitleInAnimationItems
import com.obsavel.libvideoeditorunity.YZPlayManagerProportionType
import com.obsavel.libvideoeditorunity.YZPlayerClipFlipType
import com.obsavel.libvideoeditorunity.YZPlayerClipStickerType
import com.obsavel.libvideoeditorunity.YZPlayerClipReverseStatus
import hl.productor.aveditor.AmLiveWindow
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.io.File

@RunWith(RobolectricTestRunner::class)
class VideoEditViewModelTest {

    @Test
    fun playSeekAndClipToolsEditTheMainTrackAndUndoRedo() {
        val vm = editor()
        // A lambda, so each call reads the current state value and not a snapshot taken once.
        val s = { vm.uiState.value }
        vm.togglePlay(); assertTrue(s().isPlaying)
        vm.togglePlay(); assertFalse(s().isPlaying)
        vm.seekTo(2f); assertEquals(2f, s().currentTimeSec, 0.01f)

        // With the playhead at 2 s, the split cuts the blue 1 s to 3 s clip in two, so three clips
        // become four.
        vm.selectClip(s().clipList[1]); vm.splitClip()   // the blue clip (1 s..3 s) splits in its middle
        // The panel's trim-out must match the trim-out of the piece left selected.
        awaitTrue { s().clipList.size == 4 && s().panelTrimOut == s().selectedClip!!.clipTrimout }   // the piece's trim values
        // Undoing the split also clears the selection.
        vm.undo(); awaitTrue { s().clipList.size == 3 && s().selectedClip == null }   // undo/redo of the split
        vm.redo(); awaitTrue { s().clipList.size == 4 }
        val red = s().clipList[0]
        vm.selectClip(red)
        vm.rotateClip(); awaitTrue { red.clipRotate == 90f }
        vm.flipClip(); awaitTrue { red.clipFlipType == YZPlayerClipFlipType.Horizontal }
        vm.undo(); awaitTrue { red.clipFlipType == YZPlayerClipFlipType.None }       // undo/redo of the flip
        vm.redo(); awaitTrue { red.clipFlipType == YZPlayerClipFlipType.Horizontal }
        vm.setClipVolume(0.5f); awaitTrue { red.volume == 0.5f }
        vm.setFade(true, false); assertTrue(red.audioFadein && !red.audioFadeout)
        // Speed 2 on the 1 s red clip leaves 0.5 s on the track, under 0.6.
        vm.setClipSpeed(2f); awaitTrue { red.speed == 2f && red.clipInTrackOut - red.clipInTrackIn < 0.6f }
        vm.setTrimIn(0.5f); awaitTrue { red.clipTrimin == 0.5f }
        // Copy adds a fifth clip and delete removes the selected one, leaving four.
        vm.copyClip(); awaitTrue { s().clipList.size == 5 }
        vm.deleteClip(); awaitTrue { s().clipList.size == 4 }

        val photo = s().clipList.last()                  // photo duration and A→B image animation
        vm.selectClip(photo)
        vm.openDurationPanel(); vm.setPhotoDuration(5f); vm.confirmDurationPanel()
        // Compared exactly, so the duration must be set to 5f with no rounding.
        awaitTrue { photo.clipInTrackOut - photo.clipInTrackIn == 5f }
        vm.openImageAnimationPanel(); awaitTrue { photo.hasAtoB }

        // Moving index 0 to 1 must put the very red clip object second.
        vm.moveClipInSort(0, 1); awaitTrue { vm.playManager.videoArray[1] === red }   // sort
        vm.selectClip(red)
        vm.reverseClip(ctx.cacheDir.path); awaitTrue { red.reverseStatus == YZPlayerClipReverseStatus.Done }

        val rotated = red.clipRotate
        // The modulo wraps the angle, so a clip at 270 goes to 0 and not 360.
        vm.selectClip(red); vm.rotateClip(); awaitTrue { red.clipRotate == (rotated + 90f) % 360f }
        vm.undo(); awaitTrue { red.clipRotate == rotated }
        vm.redo(); awaitTrue { red.clipRotate == (rotated + 90f) % 360f }
    }

    @Test
    fun overlayToolsAddTheirClipsToTheTimeline() {
        val vm = editor()
        val pm = vm.playManager
        vm.startAddText(); vm.confirmSubtitleInput("Hello")                          // text
        awaitTrue { pm.subTitleArray.any { it.clipText == "Hello" } && vm.uiState.value.currentStickerClip != null }
        // The enum's full name is written out because this file does not import it.
        vm.onSubtitleBottomSetClick(com.jalvomex.editor.slideshow.songs.record.album.ui.videoedit.videotimelineviewcontroller
            .timelineviewcontroller.timelineview.bottomsetview.BottomSetMode.TEXT_BOLD)
        awaitTrue { pm.subTitleArray.single().textBold }
        vm.setSubtitleFont(LocalFontItems[2])                                          // its font and in-animation
        vm.setSubtitleAnimation(SubtitleInAnimationItems[2], SubtitleAnimationSegment.IN)
        // The third font item must set textFont to "3", and the third in-animation must report id
        // 2.
        awaitTrue { pm.subTitleArray.single().textFont == "3" && vm.uiState.value.subtitleAnimationInId == 2 }
        vm.startAddScrollText(); vm.confirmSubtitleInput("Scrolling")               // scrolling text
        awaitTrue { pm.subTitleArray.size == 2 }

        vm.addStickerToTimeline(ctx, StickerPickerItem(imagePath = EditorTestMedia.png("sticker.png")))  // sticker
        awaitTrue { pm.stickerArray.size == 1 }
        vm.undo(); awaitTrue { pm.stickerArray.isEmpty() }                                   // undo/redo of the sticker
        vm.redo(); awaitTrue { pm.stickerArray.size == 1 }
        // A GIF from the app's assets, not a file. It must come in with the GIF sticker type.
        vm.addStickerToTimeline(ctx, StickerPickerItem(imagePath = "sticker/animation/basic/star.gif", isFromAssets = true, isGif = true))
        awaitTrue { pm.stickerArray.size == 2 && pm.stickerArray[1].stickerType == YZPlayerClipStickerType.GIF }   // animated
        vm.addOverlayClip(Uri.fromFile(File(EditorTestMedia.png("pip.png"))), false, ctx)              // overlay / PiP
        awaitTrue { pm.overlayVideoArray.size == 1 }
        val pip = pm.overlayVideoArray.single(); vm.selectOverlayClip(pip)                // PiP adjust, cancelled
        vm.openOverlayAdjustPanel(); assertTrue(vm.uiState.value.showOverlayAdjustPanel)
        // The change goes straight onto the PiP clip, and cancel must put brightness back to 0 and
        // close the panel.
        vm.setOverlayAdjustValue(0.3f); awaitTrue { AdjustType.BRIGHTNESS.getClipValue(pip) == 0.3f }
        vm.cancelOverlayAdjust(); awaitTrue { AdjustType.BRIGHTNESS.getClipValue(pip) == 0f && !vm.uiState.value.showOverlayAdjustPanel }
        vm.selectTool(VideoEditTool.MOSAIC); vm.addMosaicClip()                       // mosaic
        awaitTrue { pm.mosaicArray.size == 1 }
        vm.addBlankClip(EditorTestMedia.png("blank.png"))                            // blank clip
        // The blank clip joins the main track, taking the three clips to four.
        awaitTrue { vm.uiState.value.clipList.size == 4 }
        vm.selectTool(VideoEditTool.CUSTOM_WATERMARK); vm.applyLocalWatermark(1, ctx)  // watermark
        awaitTrue { pm.customWarterMarkArray.isNotEmpty() }

        vm.selectClip(vm.uiState.value.clipList[0])                                  // transition
        vm.openTransitionPanel(0)
        // The transition directory path is given with a trailing slash.
        vm.applyTransition(File(ctx.cacheDir, "fade_2s/").path + "/")
        awaitTrue { pm.transitionArray.size == 1 }
        vm.selectTool(VideoEditTool.CANVAS); vm.setCanvasRatio(YZPlayManagerProportionType.One)  // canvas
        awaitTrue { pm.proportionType == YZPlayManagerProportionType.One }
        vm.selectTool(VideoEditTool.ADJUST); vm.setAdjustValue(0.4f); vm.confirmAdjust()        // adjust
        // Confirming adjust must leave brightness 0.4 on at least one main-track clip.
        awaitTrue { vm.uiState.value.clipList.any { AdjustType.BRIGHTNESS.getClipValue(it) == 0.4f } }
        vm.selectTool(VideoEditTool.EFFECT); vm.loadFxEffectItems(ctx)                // effects
        awaitTrue { vm.uiState.value.fxEffectItems.isNotEmpty() }
        vm.selectEffect(vm.uiState.value.fxEffectItems.first()); vm.confirmEffect()
        awaitTrue { pm.fxArray.size == 1 }
    }

    @Test
    fun aStickerDroppedOnAnotherRowAndSidewaysTakesThatRowAtItsNewStart() {
        val vm = editor()
        val pm = vm.playManager
        vm.addStickerToTimeline(ctx, StickerPickerItem(imagePath = EditorTestMedia.png("a.png")))
        awaitTrue { vm.uiState.value.currentStickerClip?.let { it === pm.stickerArray.getOrNull(0) } == true }
        // The first sticker is shortened to end at 1 s, so the second can sit beside it on the
        // same row.
        val a = pm.stickerArray[0].apply { clipInTrackOut = 1f }                         // row 0: 0 s..1 s
        vm.addStickerToTimeline(ctx, StickerPickerItem(imagePath = EditorTestMedia.png("b.png")))
        awaitTrue { vm.uiState.value.currentStickerClip?.let { it === pm.stickerArray.getOrNull(1) } == true }
        val b = pm.stickerArray[1]                                                       // row 1: 0 s..3 s
        // The two stickers start on different rows (the first part of indexPath).
        assertTrue(b.indexPath!!.first != a.indexPath!!.first)
        vm.moveStickerToSection(b, a.indexPath!!.first, 1.5f)                            // up a row and 1.5 s right
        awaitTrue { b.clipInTrackIn == 1.5f }
        assertEquals(a.indexPath!!.first, b.indexPath!!.first)
        // The sticker keeps its 3 s length, so starting at 1.5 s it ends at 4.5 s, after the other
        // sticker ends at 1 s.
        assertEquals(4.5f, b.clipInTrackOut, 0.001f)
    }

    @Test
    fun canvasBackgroundColourBlurAndImageUndoOneStep() {
        val vm = editor()
        val clip = vm.uiState.value.clipList[0]
        vm.selectClip(clip)
        vm.setCanvasBgColor(0xFFFF0000); awaitTrue { clip.clipBKType == YZPlayClipBKType.Color && clip.bkColor == 0xFFFF0000.toInt() }
        vm.setCanvasBgBlur(5); awaitTrue { clip.clipBKType == YZPlayClipBKType.Blur && clip.bKBlurValue == 5 }
        val image = EditorTestMedia.png("bg.png")
        vm.setCanvasBgImage(image); awaitTrue { clip.clipBKType == YZPlayClipBKType.Image && clip.bKImageFilePath == image }
        // Three background changes, then one undo goes back only to the blur step before the
        // image.
        vm.undo(); awaitTrue { clip.clipBKType == YZPlayClipBKType.Blur }
    }

    @Test
    fun backSavesADraftThatReopensWithTheSameTimeline() {
        val vm = editor()
        // A rotation is made before saving, so the draft has a change to carry over.
        vm.selectClip(vm.uiState.value.clipList[0]); vm.rotateClip()
        awaitTrue { vm.playManager.videoArray[0].clipRotate == 90f }
        vm.saveDraftAsync(ctx)
        // saveDraftAsync sets currentDraftPath; the file must also exist before it is reopened.
        awaitTrue { vm.currentDraftPath.isNotEmpty() && File(vm.currentDraftPath).exists() }

        val reopened = VideoEditViewModel()
        // A second view model loads the draft into its own live window, with a separate export
        // path.
        reopened.initSdkFromDraft(AmLiveWindow(ctx), vm.currentDraftPath, File(ctx.filesDir, "e2.mp4").path)
        awaitTrue { reopened.uiState.value.clipList.size == 3 }
        assertEquals(90f, reopened.playManager.videoArray[0].clipRotate)
        // The reopened timeline must have the same clips, rotation and total length as the saved
        // one.
        assertEquals(vm.uiState.value.totalDurationSec, reopened.uiState.value.totalDurationSec, 0.01f)
    }

    @Test
    fun exportWritesTheFileAndCancelLeavesNone() {
        val vm = editor()
        val out = File(ctx.filesDir, "export_test.mp4")
        vm.setCoverPath(EditorTestMedia.png("cover.png"))                  // the cover leads the export only
        vm.startExport(ctx, ExportResolution.P720, 30, out.path)
        // The export reports its finished file through exportedFilePath.
        awaitTrue { vm.uiState.value.exportedFilePath == out.path }
        assertTrue(out.length() > 0)
        // Still three clips after the export, so the cover did not join the timeline.
        assertEquals(3, vm.playManager.videoArray.size)
        assertFalse(vm.uiState.value.isExporting)

        val cancelled = File(ctx.filesDir, "cancelled.mp4")
        // The first export's path is cleared before the second one starts.
        vm.consumeExportedPath()
        vm.startExport(ctx, ExportResolution.P480, 24, cancelled.path)
        // Cancelled right after starting; once exporting stops, no output file may remain.
        vm.cancelExport()
        awaitTrue { !vm.uiState.value.isExporting }
        assertFalse(cancelled.exists())
    }

    @Test
    fun anImageOverlayAddedWithThePlayheadAtTheEndHasALength() {
        val vm = editor()
        // The playhead sits at the very end of the timeline.
        vm.seekTo(vm.uiState.value.totalDurationSec)
        vm.addOverlayClip(Uri.fromFile(File(EditorTestMedia.png("late.png"))), false, ctx)
        awaitTrue { vm.uiState.value.currentOverlayClip != null }
        val pip = vm.playManager.overlayVideoArray.single()
        // Even added at the end, the overlay must have an out point after its in point.
        assertTrue(pip.clipInTrackOut > pip.clipInTrackIn)
    }

    @Test
    fun reopeningTheEditorKeepsTheNewOneActiveWhenTheOldOneIsCleared() {
        val old = VideoEditViewModel()
        // Putting the old editor in a store means clearing the store calls its onCleared.
        val oldStore = ViewModelStore().apply { put("editor", old) }
        val reopened = VideoEditViewModel()
        oldStore.clear()
        // Clearing the old editor after the new one exists must leave the new one as active.
        assertSame(reopened, VideoEditViewModel.active)
    }
}
