/*
 * Robolectric Compose tests for the video editor. They cover the full VideoEditScreen wired to a
 * VideoEditViewModel, the sorting panel, the drawing board inside VideoPreviewArea, the mask
 * border overlay, and the speed-curve and cover view models. EditorTestMedia supplies the context,
 * sample media, a ready editor (editor()) and awaitTrue for polling. Most steps call the view
 * model directly, then call waitForIdle so composition catches up before nodes are queried or
 * sizes measured. Assertions read either uiState or the clip objects the view model edits in
 * place, which is why clips captured early still show later edits.
 */
package com.jalvomex.editor.slideshow.songs.record.album.ui.videoedit.videotimelineviewcontroller.timelineviewcontroller.timelinemainvc

import android.content.ComponentName
import android.graphics.Bitmap
import androidx.activity.ComponentActivity
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.size
import androidx.compose.ui.Modifier
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.performTouchInput
import androidx.compose.ui.test.swipe
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasAnyAncestor
import androidx.compose.ui.test.hasTestTag
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performClick
import androidx.compose.ui.graphics.toArgb
import com.jalvomex.editor.slideshow.songs.record.album.R
import com.jalvomex.editor.slideshow.songs.record.album.ui.videoedit.videotimelineviewcontroller.timelineviewcontroller.timelineview.bottomsetview.BottomSetMode
import com.jalvomex.editor.slideshow.songs.record.album.ui.videoedit.videotimelineviewcontroller.timelineviewcontroller.timelineview.edittext.PlayerColors
import androidx.compose.ui.test.pinch
import androidx.compose.ui.test.click
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onChildren
import androidx.compose.ui.test.onParent
import androidx.compose.ui.test.performSemanticsAction
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.unit.dp
import com.jalvomex.editor.slideshow.songs.record.album.ui.videoedit.videotimelineviewcontroller.timelineviewcontroller.editcover.CoverTextOverlayBox
import com.jalvomex.editor.slideshow.songs.record.album.ui.videoedit.videotimelineviewcontroller.timelineviewcontroller.editcover.VideoEditCoverViewModel
import com.jalvomex.editor.slideshow.songs.record.album.ui.videoedit.videotimelineviewcontroller.timelineviewcontroller.timelinemainvc.EditorTestMedia.awaitTrue
import com.jalvomex.editor.slideshow.songs.record.album.ui.videoedit.videotimelineviewcontroller.timelineviewcontroller.timelinemainvc.EditorTestMedia.ctx
import com.jalvomex.editor.slideshow.songs.record.album.ui.videoedit.videotimelineviewcontroller.timelineviewcontroller.timelinemainvc.EditorTestMedia.editor
import com.jalvomex.editor.slideshow.songs.record.album.ui.videoedit.videotimelineviewcontroller.timelineviewcontroller.timelineview.detial.AdjustSpeedDetailViewModel
import com.obsavel.libvideoeditorunity.YZPlayerClip
import com.obsavel.libvideoeditorunity.YZPlayerClipMediaType
import hl.productor.aveditor.AmLiveWindow
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.ExternalResource
import org.junit.rules.RuleChain
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf
import org.robolectric.RobolectricTestRunner
import java.io.File
import kotlin.math.cos
import kotlin.math.sin

/** The editor screen with its panels, drawing on the board, the speed curve page and the cover page. */
@RunWith(RobolectricTestRunner::class)
class VideoEditScreenTest {
    /**
     * Not a rule by itself, because the chain below wraps it so the package-manager setup runs
     * before this rule starts.
     */
    private val rule = createComposeRule()

    /** The compose rule's host activity, declared for the test's package manager before it launches. */
    @get:Rule val chain: RuleChain = RuleChain.outerRule(object : ExternalResource() {
        // Registers ComponentActivity with the shadow package manager so the host activity the
        // compose rule launches can be resolved.
        override fun before() {
            shadowOf(ctx.packageManager).addActivityIfNotPresent(ComponentName(ctx, ComponentActivity::class.java))
        }
    }).around(rule)

    @Test
    fun everyToolAndClipToolPanelOpensOnTheEditorScreen() {
        // A fresh view model passed to the screen, so the test drives it and reads its state
        // directly.
        val vm = VideoEditViewModel()
        // Set by onNext, which the export at the end of the test calls with the written file's
        // path.
        var exported: String? = null
        rule.setContent {
            VideoEditScreen(
                videoPaths = listOf(EditorTestMedia.video("red_64x36_1s.mp4"), EditorTestMedia.png()),
                exportPath = File(ctx.filesDir, "screen.mp4").path, draftPath = null,
                onBack = {}, onNext = { exported = it }, onProjectChange = {}, onAddClipClick = {}, onBlankClick = {},
                onMusicClick = {}, onDubClick = {}, onSoundClick = {}, onExtractSoundClick = {},
                onChooseWatermarkImage = {}, onChooseCanvasBgImage = {}, onFullscreenClick = {}, onCoverClick = {},
                onOpenOverlayPicker = {}, viewModel = vm,
            )
        }
        // Two paths go in, so the screen is ready once the view model reports two clips.
        awaitTrue { vm.uiState.value.clipList.size == 2 }
        rule.waitForIdle()
        val track = rule.onNodeWithTag("timeline_video_track")
        // The fingers start 20 px apart and end 60 px apart, which gives the 3x zoom.
        track.performTouchInput {                                                        // zoomed in 3x
            pinch(center - Offset(10f, 0f), center - Offset(30f, 0f), center + Offset(10f, 0f), center + Offset(30f, 0f))
        }
        vm.seekTo(0.5f); rule.waitForIdle()                                              // a seek's time stays at that zoom
        assertEquals(0.5f, vm.uiState.value.currentTimeSec, 0.01f)
        vm.selectClip(vm.uiState.value.clipList[1]); vm.copyClip()                       // the timeline grows to 7 s
        awaitTrue { vm.uiState.value.totalDurationSec > 6.5f }
        vm.seekTo(7f); rule.waitForIdle()
        // The reverse gesture, 60 px apart down to 20 px, undoes that 3x. The playhead must stay
        // near the 7 s it was seeked to.
        track.performTouchInput {                                                        // zooming out keeps about 7 s, not 4 s
            pinch(center - Offset(30f, 0f), center - Offset(10f, 0f), center + Offset(30f, 0f), center + Offset(10f, 0f))
        }
        rule.waitForIdle()
        // The message prints the actual time if the check fails.
        assertTrue("${vm.uiState.value.currentTimeSec}", vm.uiState.value.currentTimeSec > 5f)
        // Undo drops the copied clip so the scrub checks run on the two-clip timeline.
        vm.undo(); awaitTrue { vm.uiState.value.clipList.size == 2 }
        vm.seekTo(0f); rule.waitForIdle()
        // Drags the track 40 px to the left over one second and reports where the playhead ends
        // up.
        fun scrubbedTime(): Float {                                                      // a 40 px drag of the timeline
            track.performTouchInput { swipe(center, center - Offset(40f, 0f), 1000) }
            rule.waitForIdle()
            return vm.uiState.value.currentTimeSec
        }
        val before = scrubbedTime()
        vm.seekTo(0f); rule.waitForIdle()
        track.performTouchInput {                                                        // pinch zooms the timeline in
            // Fingers go from 20 px apart to 300 px apart, a 15x zoom-in, so the same 40 px drag
            // should cover far less time.
            pinch(center - Offset(10f, 0f), center - Offset(150f, 0f), center + Offset(10f, 0f), center + Offset(150f, 0f))
        }
        vm.seekTo(0f); rule.waitForIdle()
        val after = scrubbedTime()
        // Requiring before > 0 makes sure the first drag moved the playhead at all. After the
        // zoom, the same drag must cover less than half that time.
        assertTrue("$before -> $after", before > 0f && after < before / 2)
        // Each tool must become the active tool. Dismissing after each one means the next
        // selection starts with no panel open.
        for (tool in VideoEditTool.entries) {
            vm.selectTool(tool); rule.waitForIdle()
            assertEquals(tool, vm.uiState.value.activeTool)
            vm.dismissToolPanel(); rule.waitForIdle()
        }
        vm.selectClip(vm.uiState.value.clipList[0]); rule.waitForIdle()
        // Every clip tool except DELETE and SPLIT is opened in turn on the first clip. The loop
        // asserts nothing; it only checks that each panel composes without throwing.
        for (clipTool in VideoEditClipTool.entries.filter { it != VideoEditClipTool.DELETE && it != VideoEditClipTool.SPLIT }) {
            vm.selectClipTool(clipTool); rule.waitForIdle()
        }
        vm.closeSortingPanel(); vm.selectTool(VideoEditTool.VIDEO_EDIT); rule.waitForIdle()   // (the drags' long press sorted)
        // waitForIdle runs inside the condition so each poll sees recomposed state.
        awaitTrue { rule.waitForIdle(); !vm.uiState.value.showSortingPanel }
        // Captured now; the fade switch below must set the flag on this very clip object.
        val clip = vm.uiState.value.selectedClip!!
        rule.onNodeWithText(ctx.getString(R.string.volume)).performClick()                   // volume with fade in/out
        rule.onNodeWithText(ctx.getString(R.string.fade_in)).performSemanticsAction(SemanticsActions.OnClick)
        awaitTrue { rule.waitForIdle(); clip.audioFadein }
        rule.onNodeWithContentDescription("Apply").performSemanticsAction(SemanticsActions.OnClick); rule.waitForIdle()
        vm.selectTool(VideoEditTool.ADJUST); rule.waitForIdle()                              // adjust's confirm button closes it
        // The confirm button is found by its content description, written here as it stands in the
        // code.
        rule.onNodeWithContentDescription("确认").performClick(); rule.waitForIdle()
        assertEquals(VideoEditTool.VIDEO_EDIT, vm.uiState.value.activeTool)                  // (back to the clip panel)
        vm.selectTool(VideoEditTool.CANVAS); vm.setCanvasTab(CanvasTab.BACKGROUND)           // the tapped image-blur level lights
        // Waits until the panel's blur value reads 3 before any cells are measured.
        vm.setCanvasBgImage(EditorTestMedia.png("bg.png")); awaitTrue { rule.waitForIdle(); vm.uiState.value.panelBgImageBlurValue == 3 }
        // The blur cells are the children of the parent of the clear-image cell.
        val blurCells = rule.onNodeWithContentDescription("清除图片背景").onParent().onChildren()
        val cellWidth = { i: Int -> blurCells[i].fetchSemanticsNode().size.width }
        blurCells[4].performClick()                                                          // level 5 (after the image, 0, 1, 3)
        // The tapped cell is drawn wider than the one before it, so width stands in for being
        // selected.
        awaitTrue { rule.waitForIdle(); cellWidth(4) > cellWidth(3) }
        vm.dismissToolPanel()
        // The first clip, red_64x36_1s, ends at 1 s, so the playhead sits on the junction after
        // clip 0. That is the target index checked below.
        vm.seekTo(1f); rule.waitForIdle()                                                     // the junction's button
        rule.onNodeWithContentDescription("Add Transition").performClick(); rule.waitForIdle()
        assertTrue(vm.uiState.value.activeTool == VideoEditTool.TRANSITION && vm.uiState.value.transitionTargetClipIndex == 0)
        vm.dismissToolPanel(); rule.waitForIdle()
        vm.startAddText(); rule.waitForIdle()                                // text typed in the input bar
        // The input bar is the only node with a set-text action.
        rule.onNode(hasSetTextAction()).performTextInput("Hello")
        rule.onNodeWithText(ctx.getString(R.string.done)).performClick()
        awaitTrue { rule.waitForIdle(); vm.playManager.subTitleArray.any { it.clipText == "Hello" } && vm.uiState.value.currentStickerClip != null }
        val text = vm.uiState.value.currentStickerClip!!
        vm.onSubtitleBottomSetClick(BottomSetMode.TEXT_COLOR); rule.waitForIdle()   // its colour panel
        // Clicks the fourth clickable node inside the colour panel. The next check expects it to
        // match PlayerColors[3].
        rule.onAllNodes(hasClickAction() and hasAnyAncestor(hasTestTag("text_color_panel")))[3].performClick()
        awaitTrue { rule.waitForIdle(); text.textColor == PlayerColors[3].color.toArgb() }
        rule.onNodeWithText(ctx.getString(R.string.done)).performClick(); rule.waitForIdle()
        assertFalse(vm.uiState.value.showTextColorPanel)
        vm.selectTool(VideoEditTool.TEXT); vm.selectStickerClip(text); rule.waitForIdle()   // trim it on its timeline row
        // The start before the drag; a 120 px drag right on the left handle must move it more than
        // 0.02 s later.
        val in0 = text.clipInTrackIn                                                      // (its start is in view)
        rule.onNodeWithTag("timeline_trim_left").performTouchInput { swipe(center, center + Offset(120f, 0f), 500) }
        awaitTrue { rule.waitForIdle(); text.clipInTrackIn > in0 + 0.02f }
        vm.dismissToolPanel(); rule.waitForIdle()

        vm.addMusicClip(EditorTestMedia.video("blue_36x64_2s.mp4"), 2f, musicName = "tune")   // music trim page
        awaitTrue { vm.playManager.musicArray.size == 1 && vm.uiState.value.musicRows.isNotEmpty() }
        val music = vm.playManager.musicArray.single()
        vm.selectTool(VideoEditTool.MUSIC); vm.selectMusicClip(music); rule.waitForIdle()
        // A lambda, so each call measures the music row as it is drawn at that moment.
        val width = { rule.onNodeWithTag("timeline_other_clip").fetchSemanticsNode().size.width }
        val w0 = width()
        vm.onMusicBottomSetClick(BottomSetMode.TRIM); rule.waitForIdle()
        assertTrue(vm.uiState.value.showTrimMusicOverlay)
        // Trims to 0.5 s through 1.5 s. The row must then be drawn narrower than its width before
        // the trim.
        vm.confirmTrimMusic(0.5f, 1.5f)                                   // the page closes, the row redraws shorter
        awaitTrue { rule.waitForIdle(); music.clipTrimin == 0.5f && !vm.uiState.value.showTrimMusicOverlay && width() < w0 }
        vm.dismissToolPanel(); rule.waitForIdle()

        vm.selectClip(vm.uiState.value.clipList[0]); rule.waitForIdle()
        vm.openAdjustSpeedDetail(); rule.waitForIdle()                      // speed curve sheet
        assertTrue(vm.uiState.value.showAdjustSpeedDetail)
        vm.closeAdjustSpeedDetail(); rule.waitForIdle()

        // Writes to the same path given as exportPath. Completion reaches the test through onNext.
        vm.startExport(ctx, ExportResolution.P480, 24, File(ctx.filesDir, "screen.mp4").path)  // export hands the file on
        awaitTrue { rule.waitForIdle(); exported != null }
        assertTrue(File(exported!!).length() > 0)
    }

    @Test
    fun aThumbnailDraggedInTheSortingPanelReachesASlotAddedWhileItWasShown() {
        // Each clip only sets clipTrimout. The 1 s clip is the one labelled "00 : 01" in the
        // panel.
        val clip = { sec: Float -> YZPlayerClip().apply { clipTrimout = sec } }
        var clips by mutableStateOf(listOf(clip(1f), clip(2f)))
        var moved: Pair<Int, Int>? = null
        // The move callback keeps only the last from/to pair it receives.
        rule.setContent { SortingPanel(clips, null, { from, to -> moved = from to to }, {}) }
        rule.onNodeWithText("00 : 01").performTouchInput { click() }                     // the thumbnails' handlers are running
        clips = clips + clip(3f); rule.waitForIdle()                                     // a clip added with the panel shown
        rule.onNodeWithText("00 : 01").performTouchInput {                               // the first dragged three slots right
            // Holding past the long-press timeout, plus 100 ms, starts the drag before any move.
            down(center); advanceEventTime(viewConfiguration.longPressTimeoutMillis + 100)
            // Three steps of 66 dp, 198 dp in all. The expected target, slot 2, exists only
            // because the list grew while the panel was shown.
            repeat(3) { moveBy(Offset(66.dp.toPx(), 0f)) }
            up()
        }
        rule.waitForIdle()
        // The first thumbnail must land in slot 2, which was added after the panel appeared.
        assertEquals(0 to 2, moved)
    }

    @Test
    fun drawingOnTheBoardBecomesADrawingSticker() {
        val vm = editor()
        rule.setContent {                                                 // the board under the selected sticker's border
            val ui by vm.uiState.collectAsState()
            // The board is handed in only while DRAWING is the active tool; otherwise the preview
            // gets null.
            VideoPreviewArea(isActive = true, isReady = true, aspectRatio = 1f, onLiveWindowCreated = {}, onPlayToggle = {},
                drawingState = if (ui.activeTool == VideoEditTool.DRAWING) vm.drawingBoardState else null,
                stickerClip = ui.currentStickerClip, modifier = Modifier.size(200.dp).testTag("board"))
        }
        vm.selectTool(VideoEditTool.DRAWING); rule.waitForIdle()
        vm.confirmDrawing(ctx); rule.waitForIdle()                        // nothing drawn: the board closes
        assertEquals(null, vm.uiState.value.activeTool)
        vm.selectTool(VideoEditTool.DRAWING)
        // Each pass draws one stroke, confirms it as a sticker, then uses ADD on the new sticker's
        // bar to open the board again.
        repeat(2) {                                                       // then a second one from the first one's bar
            rule.onNodeWithTag("board").performTouchInput { swipe(Offset(20f, 20f), Offset(150f, 120f), 200) }
            rule.waitForIdle()
            // A stroke must have registered before confirming; otherwise confirmDrawing closes the
            // board as an empty drawing.
            assertTrue(vm.drawingBoardState.canUndo())
            vm.confirmDrawing(ctx)
            awaitTrue { vm.uiState.value.currentStickerClip != null }     // the new drawing, selected
            vm.onClipBottomSetClick(BottomSetMode.ADD)
        }
        // Counts only Drawing-type entries; both passes must have produced one.
        assertEquals(2, vm.playManager.drawingStickerArray.count { it.mediaType == YZPlayerClipMediaType.Drawing })
    }

    @Test
    fun maskBorderGesturesEachTakeAnUndoStepAndFollowTheRotatedMask() {
        // Compose state, so a callback changing any of these recomposes the overlay. starts is a
        // plain counter of gesture starts.
        var cx by mutableFloatStateOf(0.5f); var rot by mutableFloatStateOf(0f); var grad by mutableFloatStateOf(0f)
        var rW by mutableFloatStateOf(1f); var rH by mutableFloatStateOf(1f); var starts = 0
        // The size is converted from pixels so the overlay is exactly 300 px whatever the density.
        rule.setContent {                                  // a rectangle mask (75 px) on a 300 px clip, wired as the editor does
            CustomMaskBorderOverlay(maskType = 2, centerX = cx, centerY = 0.5f, scale = 1f, rectW = rW, rectH = rH, gradient = grad,
                rotation = rot, offsetX = 0.5f, offsetY = 0.5f, clipW = 1f, clipH = 1f, onTransform = { x, _, _, r -> cx = x; rot = r },
                onRectResize = { w, h -> rW = w; rH = h }, onGradientChange = { grad = it }, onGestureStart = { starts++ },
                modifier = Modifier.size(with(rule.density) { 300f.toDp() }).testTag("mask"))
        }
        val mask = rule.onNodeWithTag("mask")
        fun drag(from: Offset, by: Offset) { mask.performTouchInput { swipe(from, from + by, 300) }; rule.waitForIdle() }
        val c = Offset(150f, 150f)
        // The second pan starts from the moved centre, cx times 300 px, so it grabs the mask
        // again.
        drag(c, Offset(40f, 0f)); drag(Offset(cx * 300f, 150f), Offset(40f, 0f))
        assertEquals(2, starts)                                          // each pan takes its own undo step
        cx = 0.5f; rule.waitForIdle()                                    // (as an undo puts it back)
        drag(c, Offset(40f, 0f))
        // 40 px is 0.133 of the 300 px clip, so a one-for-one pan takes cx from 0.5 to about 0.63,
        // inside the bounds.
        assertTrue("$cx", cx > 0.55f && cx < 0.65f)
        // h is 37.5 px, half of the 75 px rectangle at size 1. dp converts a dp value to pixels.
        val h = 300f / 8; val dp = { v: Float -> with(rule.density) { v.dp.toPx() } }
        // Rotates a vector by the current mask rotation, so handle points and drag directions
        // follow the turned mask.
        fun local(x: Float, y: Float) = Offset(x * cos(rot) - y * sin(rot), x * sin(rot) + y * cos(rot))
        for ((r, k) in listOf(0f to 1f, (Math.PI / 2).toFloat() to 2f)) { // each handle drags outward along its own axis, then turned a quarter
            // Sets the pass's state: grad is 0 for size 1 and 0.5 for size 2, so the gradient
            // handle starts further out on the second pass.
            cx = 0.5f; rot = r; rW = k; rH = k; grad = k / 2 - 0.5f; rule.waitForIdle()
            // The gradient handle sits 2 dp plus 38 dp per unit of gradient past the rectangle's
            // edge along local y. It is dragged 30 px further out.
            drag(c + local(0f, k * h + dp(2f + grad * 38f)), local(0f, 30f))  // gradient
            drag(c + local(k * h + dp(4f), 0f), local(50f, 0f))              // width
            drag(c + local(0f, -k * h - dp(14f)), local(0f, -50f))           // height
            // Each of the three drags must have grown its value by the margins shown. The message
            // prints all three if the check fails.
            assertTrue("$r: $grad $rW $rH", grad > k / 2 - 0.2f && rW > k + 0.3f && rH > k + 0.3f)
        }
    }

    @Test
    fun theBoardKeepsUndoSnapshotsOfItsLastTwentyStrokesOnly() {
        // Only the board state from the editor is used; no view model state is checked.
        val board = EditorTestMedia.editor().drawingBoardState
        rule.setContent {
            VideoPreviewArea(isActive = true, isReady = true, aspectRatio = 1f, onLiveWindowCreated = {}, onPlayToggle = {},
                drawingState = board, stickerClip = null, modifier = Modifier.size(200.dp).testTag("board"))
        }
        // 25 distinct strokes, each starting 5 px lower than the one before.
        repeat(25) { i -> rule.onNodeWithTag("board").performTouchInput { swipe(Offset(20f, 5f * i), Offset(150f, 120f), 50) } }
        rule.waitForIdle()
        // Only the last 20 strokes keep undo snapshots.
        assertEquals(20, board.undoStack.size)
        repeat(19) { board.undo() }                                       // back to the oldest stroke kept …
        assertFalse(board.undo())                                         // … where undo stops, the board not blanked
        assertEquals(1, board.undoStack.size)
        // The committed bitmap survives the last refused undo, so the board is not blank.
        assertNotNull(board.committedBitmap)
    }

    @Test
    fun speedCurveAndCoverPagesHandTheirResultToTheEditor() {
        val vm = editor()
        // The second clip, 2 s long, as the undo check at the end of this block confirms.
        val blue = vm.uiState.value.clipList[1]
        vm.selectClip(blue)

        val speed = AdjustSpeedDetailViewModel()                       // speed curve: split, speed up, undo/redo
        speed.initClip(blue, 0f, AmLiveWindow(ctx))
        // A node at 1 s splits the clip into two speed segments.
        speed.addSpeedNode(1f)
        assertEquals(2, speed.uiState.value.speedNodes.size)
        speed.updateSpeed(2f, live = true)
        // Undo and redo act on the speed change alone, returning the second segment's speed to 1
        // and then back to 2.
        speed.undo(); assertEquals(1f, speed.uiState.value.speedNodes[1].speedValue)
        speed.redo(); assertEquals(2f, speed.uiState.value.speedNodes[1].speedValue)
        // Two drag steps of +0.3 and -0.1 move the divider a net 0.2 s, from 1.0 to 1.2, and
        // drag-end commits it.
        speed.onDividerDragging(0, 0.3f); speed.onDividerDragging(0, -0.1f); speed.onDividerDragEnd()   // drag steps
        assertEquals(1.2f, speed.uiState.value.speedNodes[1].startTime, 0.001f)
        assertTrue(speed.uiState.value.isDirty)
        vm.applyAdjustSpeedResult(speed.buildConfirmResult()!!)           // 1.2 s at 1x + 0.8 s at 2x
        // 1.2 s at 1x plus 0.8 s at 2x takes 1.2 + 0.4 = 1.6 s on the track, under 1.7. The clip's
        // own speed stays 1.
        awaitTrue { blue.mediaSpeedArray.size == 2 && blue.speed == 1f && blue.clipInTrackOut - blue.clipInTrackIn < 1.7f }
        // Undo clears the speed segments and brings the clip back to its full 2 s.
        vm.undo(); awaitTrue { blue.mediaSpeedArray.isEmpty() && blue.clipInTrackOut - blue.clipInTrackIn > 1.99f }

        val cover = VideoEditCoverViewModel()                          // cover: photo with a title
        cover.init(ctx, vm.playManager, 0.5f, draftPath = "", existingCoverPath = "")
        // A photo bitmap replaces the frame as the cover's base before the title is added.
        cover.onAlbumPhotoSelected(Bitmap.createBitmap(64, 36, Bitmap.Config.ARGB_8888))
        cover.startAddCoverText(); cover.confirmCoverTextInput("Title")
        cover.onCoverTextBoldToggle()
        assertTrue(cover.uiState.value.coverTextOverlay!!.isBold)
        rule.setContent {                                              // the title follows a drag across a 200 px preview
            val state by cover.uiState.collectAsState()
            // A 200 px box at scale 1. Drags go back to the view model through
            // updateCoverTextPosition.
            Box(Modifier.size(with(rule.density) { 200f.toDp() })) { CoverTextOverlayBox(state.coverTextOverlay!!, 1f, cover::updateCoverTextPosition) {} }
        }
        rule.onNodeWithText("Title").performTouchInput { swipe(center, center + Offset(60f, 0f), 300) }
        // 60 px of 200 is 0.3, so the title's centre moves from 0.5 to about 0.8, past 0.7.
        awaitTrue { rule.waitForIdle(); cover.uiState.value.coverTextOverlay!!.cx > 0.7f }
        var path: String? = null
        // The path arrives through the callback, so it is polled rather than returned.
        cover.confirmCover(ctx) { path = it }
        awaitTrue { path != null }
        assertTrue(File(path!!).length() > 0)
        vm.setCoverPath(path!!)
        assertEquals(path, vm.uiState.value.customCoverPath)
        // Capturing is over once the cover is confirmed.
        assertFalse(cover.uiState.value.isCapturing)
    }
}
