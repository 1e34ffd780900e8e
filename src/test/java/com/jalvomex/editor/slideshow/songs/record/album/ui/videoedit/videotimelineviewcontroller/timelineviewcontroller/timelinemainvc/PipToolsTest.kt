/*
 * Walks one picture-in-picture clip through its tools on the editor from EditorTestMedia. After
 * each call it watches the same clip object in the play manager's overlay array change. Each tool
 * is opened with onOverlayVideoToolClick before its setter is called, and each effect is awaited
 * before the next one starts. The last step moves the clip to the main track, which must empty the
 * overlay array and grow the clip list by one.
 */
package com.jalvomex.editor.slideshow.songs.record.album.ui.videoedit.videotimelineviewcontroller.timelineviewcontroller.timelinemainvc

import android.net.Uri
import com.jalvomex.editor.slideshow.songs.record.album.ui.videoedit.videotimelineviewcontroller.timelineviewcontroller.timelineview.bottomsetview.BottomSetMode
import com.jalvomex.editor.slideshow.songs.record.album.ui.videoedit.videotimelineviewcontroller.timelineviewcontroller.timelinemainvc.EditorTestMedia.awaitTrue
import com.jalvomex.editor.slideshow.songs.record.album.ui.videoedit.videotimelineviewcontroller.timelineviewcontroller.timelinemainvc.EditorTestMedia.ctx
import com.jalvomex.editor.slideshow.songs.record.album.ui.videoedit.videotimelineviewcontroller.timelineviewcontroller.timelinemainvc.EditorTestMedia.editor
import com.obsavel.libvideoeditorunity.YZPlayerClipReverseStatus
import com.obsavel.libvideoeditorunity.YZPlayerClipStickerBlendType
import com.obsavel.libvideoeditorunity.YZPlayerClipStickerMaskType
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.io.File
import kotlin.math.abs

/** A picture-in-picture video through its bottom bar: blend, mask, speed, reverse, then onto the main track. */
@RunWith(RobolectricTestRunner::class)
class PipToolsTest {

    @Test
    fun pipBlendMaskSpeedReverseThenSwitchToTheMainTrack() {
        val vm = editor()
        val pm = vm.playManager
        vm.addOverlayClip(Uri.fromFile(File(EditorTestMedia.video("blue_36x64_2s.mp4"))), true, ctx)
        awaitTrue { pm.overlayVideoArray.size == 1 }
        val pip = pm.overlayVideoArray.single()
        // The clip must be selected first, since every tool below works on the selected overlay.
        vm.selectOverlayClip(pip)
        vm.onOverlayVideoToolClick(BottomSetMode.VIDEO_BLEND); vm.selectOverlayBlendType(2)
        // The setter takes an index in the enum's declaration order, so 2 must select values()[2];
        // the mask setter below follows the same rule.
        awaitTrue { pip.overlayBlendType == YZPlayerClipStickerBlendType.values()[2] }
        vm.onOverlayVideoToolClick(BottomSetMode.VIDEO_COVER); vm.selectOverlayMaskType(1)
        awaitTrue { pip.overlayMaskType == YZPlayerClipStickerMaskType.values()[1] }
        vm.onOverlayVideoToolClick(BottomSetMode.SPEED); vm.setOverlayClipSpeed(2f)
        // At speed 2 the 2 s clip covers 2 / 2 = 1 s of track, checked within 0.05 s.
        awaitTrue { pip.speed == 2f && abs(pip.clipInTrackOut - pip.clipInTrackIn - 1f) < 0.05f }
        // Reverse is given the cache folder path and finishes asynchronously, so the test waits
        // for Done.
        vm.onOverlayVideoToolClick(BottomSetMode.REVERSE); vm.reversePipClip(ctx.cacheDir.path)
        awaitTrue { pip.reverseStatus == YZPlayerClipReverseStatus.Done }
        // Captured before the switch so the growth by exactly one can be checked.
        val mainClips = vm.uiState.value.clipList.size
        vm.onOverlayVideoToolClick(BottomSetMode.SWITCH_VIDEO)
        awaitTrue { pm.overlayVideoArray.isEmpty() && vm.uiState.value.clipList.size == mainClips + 1 }
    }
}
