package com.jalvomex.editor.slideshow.songs.record.album.ui.videoedit.videotimelineviewcontroller.timelineviewcontroller.timelinemainvc

import androidx.compose.ui.graphics.Color
import com.jalvomex.editor.slideshow.songs.record.album.ui.videoedit.videoeditmusic.TrimMusicData
import com.jalvomex.editor.slideshow.songs.record.album.ui.videoedit.videotimelineviewcontroller.timelineviewcontroller.timelineview.videoeditfortimelineotherview.TimelineClipModel
import com.obsavel.libvideoeditorunity.YZPlayClipBKType
import com.obsavel.libvideoeditorunity.YZPlayManagerProportionType
import com.obsavel.libvideoeditorunity.YZPlayerClip

/**
 * Immutable snapshot of the video editor screen. Because equals is declared by hand, the data
 * class does not generate one, but hashCode, copy and the componentN functions still cover every
 * constructor property. A property added to the constructor therefore needs a matching check in
 * equals. Otherwise two states differing only in that property compare equal while hashing
 * differently. The defaults give a 10-second total with an empty clipList. canvasAspectRatio
 * starts at 9/16 = 0.5625, matching the EPT_9v16 proportion default, while previewAspectRatio
 * starts at 16/9 ≈ 1.778. Index fields defaulting to -1 lie outside any list index.
 * panelAdjustValues and panelOverlayAdjustValues start with a 0f entry for every AdjustType.
 */
data class VideoEditUiState(
    val isSdkReady: Boolean = false,
    val isPlaying: Boolean = false,
    val playerProgress: Float = 0f, // 0..1
    val currentTimeSec: Float = 0f, // 当前播放时间（秒）
    val totalDurationSec: Float = 10f, // 轨道总时长（秒）
    val currentTimeStr: String = "00:00.000",
    val totalTimeStr: String = "00:00",
    val activeTool: VideoEditTool = VideoEditTool.MAIN,
    val activeClipTool: VideoEditClipTool = VideoEditClipTool.MAIN,
    val speedPanelAnimateExit: Boolean = false,
    val showAdjustSpeedDetail: Boolean = false,
    val isPreviewMaterial: Boolean = false,
    val selectedClip: YZPlayerClip? = null,
    val clipList: List<YZPlayerClip> = emptyList(),
    val musicRows: List<List<YZPlayerClip>> = emptyList(),
    val stickerTracks: List<List<TimelineClipModel>> = emptyList(),
    val isDubRecording: Boolean = false,
    val dubRecordingStartSec: Float = 0f,
    val panelSpeed: Float = 1f,
    val panelVolume: Float = 0.5f,
    val panelTrimIn: Float = 0f,
    val panelTrimOut: Float = 0f,
    val panelClipDuration: Float = 5f,
    val panelAudioEnabled: Boolean = true,
    val isOriginalSoundOn: Boolean = true,
    val isOriginalSoundVolumeSelected: Boolean = false,
    val isReplacingMusic: Boolean = false,
    val showTrimMusicOverlay: Boolean = false,
    val trimMusicData: TrimMusicData? = null,
    val panelIsReversed: Boolean = false,
    val isReversingClip: Boolean = false,
    val reverseProgress: Float = 0f,
    val panelFadeIn: Boolean = false,
    val panelFadeOut: Boolean = false,
    val panelAdjustType: AdjustType = AdjustType.VIDEO,
    val panelAdjustValue: Float = 0f,
    val panelAdjustValues: Map<AdjustType, Float> = AdjustType.entries.associateWith { 0f },
    val panelAdjustApplyToAll: Boolean = false,
    val adjustOriginalValues: List<Map<AdjustType, Float>> = emptyList(),
    val currentTransitionPath: String = "",
    val transitionIndexSet: Set<Int> = emptySet(),
    val transitionDurationMap: Map<Int, Float> = emptyMap(),
    val transitionTargetClipIndex: Int = -1,
    val canUndo: Boolean = false,
    val canRedo: Boolean = false,
    val showOverlayPicker: Boolean = false,
    val currentOverlayClip: YZPlayerClip? = null,
    val overlayClipCx: Float = 0.5f,
    val overlayClipCy: Float = 0.5f,
    val overlayClipW: Float = 0.4f,
    val overlayClipH: Float = 0.4f,
    val showOverlayBlendPanel: Boolean = false,
    val showOverlayMaskPanel: Boolean = false,
    val overlayBlendTypeValue: Int = 1,
    val overlayBlendAlpha: Float = 1f,
    val overlayMaskTypeValue: Int = com.obsavel.libvideoeditorunity.YZPlayerMaskView.MaskType.NONE,
    val overlayMaskInverted: Boolean = false,
    val showCustomMaskBorder: Boolean = false,
    val maskBorderCx: Float = 0.5f,
    val maskBorderCy: Float = 0.5f,
    val maskBorderScale: Float = 1f,
    val maskBorderRectW: Float = 0.4f,
    val maskBorderRectH: Float = 0.4f,
    val maskBorderGradient: Float = 0f,
    val maskBorderRotation: Float = 0f,
    val showOverlaySpeedPanel: Boolean = false,
    val panelOverlaySpeed: Float = 1f,
    val originalOverlaySpeed: Float = 1f,
    val showOverlayAdjustPanel: Boolean = false,
    val panelOverlayAdjustType: AdjustType = AdjustType.VIDEO,
    val panelOverlayAdjustValue: Float = 0f,
    val panelOverlayAdjustValues: Map<AdjustType, Float> = AdjustType.entries.associateWith { 0f },
    val showOverlayReversePanel: Boolean = false,
    val isOverlayReversingClip: Boolean = false,
    val overlayReverseProgress: Float = 0f,
    val isOverlayReversed: Boolean = false,
    val showFullscreen: Boolean = false,
    val previewAspectRatio: Float = 16f / 9f,
    val showExportDialog: Boolean = false,
    val isExporting: Boolean = false,
    val exportProgress: Float = 0f,
    val exportError: String? = null,
    val exportedFilePath: String? = null,
    val panelWatermarkIndex: Int = -1,
    val panelWatermarkOpacity: Float = 1f,
    val panelWatermarkText: String = "Text",
    val panelWatermarkIsLeft: Boolean = true,
    val panelWatermarkIsCustomFX: Boolean = false,
    val showWatermarkTextInput: Boolean = false,
    val panelWatermarkCx: Float = 0.5f,
    val panelWatermarkCy: Float = 0.5f,
    val panelWatermarkW: Float = 0.5f,
    val panelWatermarkH: Float = 0.5f,
    val panelWatermarkRotateDeg: Float = 0f,
    val panelCanvasTab: CanvasTab = CanvasTab.BACKGROUND,
    val panelBgType: YZPlayClipBKType = YZPlayClipBKType.NONE,
    val panelBgColorLong: Long = 0xFFFFFFFFL,
    val panelBgBlurValue: Int = 20,
    val panelBgImageBlurValue: Int = 0,
    val panelBgImagePath: String? = null,
    val panelCanvasProportionType: YZPlayManagerProportionType = YZPlayManagerProportionType.EPT_9v16,
    val canvasAspectRatio: Float = 9f / 16f,
    val videoContentHeightPx: Float = 0f,
    val videoContentWidthPx: Float = 0f,
    val timelineScrollEnabled: Boolean = true,
    val toastMessage: String? = null,
    val undoRedoToastInfo: UndoRedoToastInfo? = null,
    val fxEffectItems: List<FxEffectItem> = emptyList(),
    val selectedFxPath: String? = null,
    val hadAddFxClip: YZPlayerClip? = null,
    val showFxPickerPanel: Boolean = false,
    val panelDrawingPenColor: Color = Color.Red,
    val panelDrawingPenWidth: Float = 6f,
    val panelDrawingEraserWidth: Float = DEFAULT_ERASER_WIDTH,
    val panelDrawingIsEraser: Boolean = false,
    val panelDrawingCanBackOff: Boolean = false,
    val panelDrawingShowBrushPreview: Boolean = false,
    val panelDrawingBrushPreviewSize: Float = 6f,
    val currentMosaicClip: YZPlayerClip? = null,
    val showMosaicOverlay: Boolean = false,
    val mosaicOverlayCx: Float = 0.5f,
    val mosaicOverlayCy: Float = 0.5f,
    val mosaicOverlayW: Float = 1f / 3f,
    val mosaicOverlayH: Float = 1f / 3f,
    val showStickerPicker: Boolean = false,
    val stickerParentTool: VideoEditTool? = null,
    val replacingStickerClip: SpriteClip? = null,
    val showSubtitleInput: Boolean = false,
    val editingSubtitleClip: SubtitleClip? = null,
    val subtitleInputMode: Int = 0,
    val currentStickerClip: SpriteClip? = null,
    val stickerClipType: Int = 0,
    val stickerClipCx: Float = 0.5f,
    val stickerClipCy: Float = 0.5f,
    val stickerClipW: Float = 0.5f,
    val stickerClipH: Float = 0.5f,
    val stickerClipRot: Float = 0f,
    val stickerClipText: String = "Text",
    val stickerClipTextColor: Long = 0xFFFFFFFFL,
    val stickerClipTextAlpha: Float = 1.0f,
    val stickerClipTextBorderColor: Long = 0xFF000000L,
    val stickerClipTextBorderWidth: Float = 0.0f,
    val stickerClipTextNormHeight: Float = 0.2f,
    val subtitleBottomSetState: SubtitleBottomSetState = SubtitleBottomSetState.Hidden,
    val showTextColorPanel: Boolean = false,
    val showTextAlphaPanel: Boolean = false,
    val showTextBorderPanel: Boolean = false,
    val showTextSpeedPanel: Boolean = false,
    val stickerClipMotionSpeed: Float = 1.0f,
    val showSubtitlePickerPanel: Boolean = false,
    val subtitleEditingFromPicker: Boolean = false,
    val selectedSubtitleFontId: Int? = 0,
    val subtitleSizeRevision: Int = 0,
    val subtitleEffectItems: List<DiyItem> = emptyList(),
    val selectedSubtitleEffectId: Int? = 0,
    val subtitleAnimationInId: Int? = 0,
    val subtitleAnimationOutId: Int? = 0,
    val subtitleAnimationLoopId: Int? = 0,
    val subtitleAnimationInDuration: Float = 1f,
    val subtitleAnimationOutDuration: Float = 1f,
    val subtitleAnimationLoopDuration: Float = 1f,
    val subtitleClipDuration: Float = 1f,
    val scrollSubtitleSpeed: Float = 1f,
    val scrollSubtitleDirection: Int = 0,
    val activeClipBottomSetType: Int = 0,
    val showMaterialAdjust: Boolean = false,
    val materialAdjustIsStart: Boolean = true,
    val materialAdjustCurrentTimeEnabled: Boolean = false,
    val currentMusicClip: TimelineMusicClip? = null,
    val musicBottomSetType: Int = 0,
    val musicBottomSetState: MusicBottomSetState = MusicBottomSetState.Hidden,
    val panelDuration: Float = 5f,
    val originDuration: Float = 5f,
    val durationApplyToAll: Boolean = false,
    val picZoomEnabled: Boolean = true,
    val showSortingPanel: Boolean = false,
    val imageAnimationType: Int = 0,
    val customCoverPath: String? = null,
    val showAddMediaClipPanel: Boolean = false,
) {
    // Float fields use compareTo so NaN and signed zero follow the total order.
    override fun equals(other: Any?): Boolean {
        // The same instance is equal without walking the fields.
        if (this === other) return true
        // Null and every other type fail here. The smart cast that follows lets each later line
        // read the other state's properties directly.
        if (other !is VideoEditUiState) return false
        if (isSdkReady != other.isSdkReady) return false
        if (isPlaying != other.isPlaying) return false
        // For example, 0f and -0f compare unequal here even though 0f == -0f is true. A NaN
        // progress compares equal to another NaN, so a copy holding NaN still equals its source.
        if (playerProgress.compareTo(other.playerProgress) != 0) return false
        if (currentTimeSec.compareTo(other.currentTimeSec) != 0) return false
        if (totalDurationSec.compareTo(other.totalDurationSec) != 0) return false
        if (currentTimeStr != other.currentTimeStr) return false
        if (totalTimeStr != other.totalTimeStr) return false
        if (activeTool != other.activeTool) return false
        if (activeClipTool != other.activeClipTool) return false
        if (speedPanelAnimateExit != other.speedPanelAnimateExit) return false
        if (showAdjustSpeedDetail != other.showAdjustSpeedDetail) return false
        if (isPreviewMaterial != other.isPreviewMaterial) return false
        if (selectedClip != other.selectedClip) return false
        // List equality is ordered and element-wise, using YZPlayerClip's own equals for each
        // element. The same clips in a different order make two states unequal.
        if (clipList != other.clipList) return false
        // Nested lists compare row by row, then element by element. Moving a clip into another row
        // changes equality even when the set of clips is unchanged.
        if (musicRows != other.musicRows) return false
        if (stickerTracks != other.stickerTracks) return false
        if (isDubRecording != other.isDubRecording) return false
        if (dubRecordingStartSec.compareTo(other.dubRecordingStartSec) != 0) return false
        if (panelSpeed.compareTo(other.panelSpeed) != 0) return false
        if (panelVolume.compareTo(other.panelVolume) != 0) return false
        if (panelTrimIn.compareTo(other.panelTrimIn) != 0) return false
        if (panelTrimOut.compareTo(other.panelTrimOut) != 0) return false
        if (panelClipDuration.compareTo(other.panelClipDuration) != 0) return false
        if (panelAudioEnabled != other.panelAudioEnabled) return false
        if (isOriginalSoundOn != other.isOriginalSoundOn) return false
        if (isOriginalSoundVolumeSelected != other.isOriginalSoundVolumeSelected) return false
        if (isReplacingMusic != other.isReplacingMusic) return false
        if (showTrimMusicOverlay != other.showTrimMusicOverlay) return false
        if (trimMusicData != other.trimMusicData) return false
        if (panelIsReversed != other.panelIsReversed) return false
        if (isReversingClip != other.isReversingClip) return false
        if (reverseProgress.compareTo(other.reverseProgress) != 0) return false
        if (panelFadeIn != other.panelFadeIn) return false
        if (panelFadeOut != other.panelFadeOut) return false
        if (panelAdjustType != other.panelAdjustType) return false
        if (panelAdjustValue.compareTo(other.panelAdjustValue) != 0) return false
        // Map equality compares each key with its boxed Float value, and Float.equals works on bit
        // patterns. NaN and -0f therefore behave the same as in the compareTo checks on plain
        // fields. Key order does not matter.
        if (panelAdjustValues != other.panelAdjustValues) return false
        if (panelAdjustApplyToAll != other.panelAdjustApplyToAll) return false
        // One map per position, compared in order. Lists of different length are never equal.
        if (adjustOriginalValues != other.adjustOriginalValues) return false
        if (currentTransitionPath != other.currentTransitionPath) return false
        // Set equality ignores order: {1, 3} equals {3, 1}.
        if (transitionIndexSet != other.transitionIndexSet) return false
        if (transitionDurationMap != other.transitionDurationMap) return false
        if (transitionTargetClipIndex != other.transitionTargetClipIndex) return false
        if (canUndo != other.canUndo) return false
        if (canRedo != other.canRedo) return false
        if (showOverlayPicker != other.showOverlayPicker) return false
        if (currentOverlayClip != other.currentOverlayClip) return false
        if (overlayClipCx.compareTo(other.overlayClipCx) != 0) return false
        if (overlayClipCy.compareTo(other.overlayClipCy) != 0) return false
        if (overlayClipW.compareTo(other.overlayClipW) != 0) return false
        if (overlayClipH.compareTo(other.overlayClipH) != 0) return false
        if (showOverlayBlendPanel != other.showOverlayBlendPanel) return false
        if (showOverlayMaskPanel != other.showOverlayMaskPanel) return false
        if (overlayBlendTypeValue != other.overlayBlendTypeValue) return false
        if (overlayBlendAlpha.compareTo(other.overlayBlendAlpha) != 0) return false
        if (overlayMaskTypeValue != other.overlayMaskTypeValue) return false
        if (overlayMaskInverted != other.overlayMaskInverted) return false
        if (showCustomMaskBorder != other.showCustomMaskBorder) return false
        if (maskBorderCx.compareTo(other.maskBorderCx) != 0) return false
        if (maskBorderCy.compareTo(other.maskBorderCy) != 0) return false
        if (maskBorderScale.compareTo(other.maskBorderScale) != 0) return false
        if (maskBorderRectW.compareTo(other.maskBorderRectW) != 0) return false
        if (maskBorderRectH.compareTo(other.maskBorderRectH) != 0) return false
        if (maskBorderGradient.compareTo(other.maskBorderGradient) != 0) return false
        if (maskBorderRotation.compareTo(other.maskBorderRotation) != 0) return false
        if (showOverlaySpeedPanel != other.showOverlaySpeedPanel) return false
        if (panelOverlaySpeed.compareTo(other.panelOverlaySpeed) != 0) return false
        if (originalOverlaySpeed.compareTo(other.originalOverlaySpeed) != 0) return false
        if (showOverlayAdjustPanel != other.showOverlayAdjustPanel) return false
        if (panelOverlayAdjustType != other.panelOverlayAdjustType) return false
        if (panelOverlayAdjustValue.compareTo(other.panelOverlayAdjustValue) != 0) return false
        if (panelOverlayAdjustValues != other.panelOverlayAdjustValues) return false
        if (showOverlayReversePanel != other.showOverlayReversePanel) return false
        if (isOverlayReversingClip != other.isOverlayReversingClip) return false
        if (overlayReverseProgress.compareTo(other.overlayReverseProgress) != 0) return false
        if (isOverlayReversed != other.isOverlayReversed) return false
        if (showFullscreen != other.showFullscreen) return false
        // Aspect ratios are compared bit for bit. 1920f / 1080f and 16f / 9f round to the same
        // float and match. A ratio reached through other arithmetic can differ in the last bit and
        // count as a change.
        if (previewAspectRatio.compareTo(other.previewAspectRatio) != 0) return false
        if (showExportDialog != other.showExportDialog) return false
        if (isExporting != other.isExporting) return false
        if (exportProgress.compareTo(other.exportProgress) != 0) return false
        if (exportError != other.exportError) return false
        if (exportedFilePath != other.exportedFilePath) return false
        if (panelWatermarkIndex != other.panelWatermarkIndex) return false
        if (panelWatermarkOpacity.compareTo(other.panelWatermarkOpacity) != 0) return false
        if (panelWatermarkText != other.panelWatermarkText) return false
        if (panelWatermarkIsLeft != other.panelWatermarkIsLeft) return false
        if (panelWatermarkIsCustomFX != other.panelWatermarkIsCustomFX) return false
        if (showWatermarkTextInput != other.showWatermarkTextInput) return false
        if (panelWatermarkCx.compareTo(other.panelWatermarkCx) != 0) return false
        if (panelWatermarkCy.compareTo(other.panelWatermarkCy) != 0) return false
        if (panelWatermarkW.compareTo(other.panelWatermarkW) != 0) return false
        if (panelWatermarkH.compareTo(other.panelWatermarkH) != 0) return false
        if (panelWatermarkRotateDeg.compareTo(other.panelWatermarkRotateDeg) != 0) return false
        if (panelCanvasTab != other.panelCanvasTab) return false
        if (panelBgType != other.panelBgType) return false
        // Plain Long comparison, exact to the bit, with none of the Float ordering rules.
        if (panelBgColorLong != other.panelBgColorLong) return false
        if (panelBgBlurValue != other.panelBgBlurValue) return false
        if (panelBgImageBlurValue != other.panelBgImageBlurValue) return false
        if (panelBgImagePath != other.panelBgImagePath) return false
        if (panelCanvasProportionType != other.panelCanvasProportionType) return false
        if (canvasAspectRatio.compareTo(other.canvasAspectRatio) != 0) return false
        if (videoContentHeightPx.compareTo(other.videoContentHeightPx) != 0) return false
        if (videoContentWidthPx.compareTo(other.videoContentWidthPx) != 0) return false
        if (timelineScrollEnabled != other.timelineScrollEnabled) return false
        if (toastMessage != other.toastMessage) return false
        if (undoRedoToastInfo != other.undoRedoToastInfo) return false
        if (fxEffectItems != other.fxEffectItems) return false
        if (selectedFxPath != other.selectedFxPath) return false
        if (hadAddFxClip != other.hadAddFxClip) return false
        if (showFxPickerPanel != other.showFxPickerPanel) return false
        // Color is a value class over a packed ULong, so this compares the packed value, color
        // space included.
        if (!panelDrawingPenColor.equals(other.panelDrawingPenColor)) return false
        if (panelDrawingPenWidth.compareTo(other.panelDrawingPenWidth) != 0) return false
        if (panelDrawingEraserWidth.compareTo(other.panelDrawingEraserWidth) != 0) return false
        if (panelDrawingIsEraser != other.panelDrawingIsEraser) return false
        if (panelDrawingCanBackOff != other.panelDrawingCanBackOff) return false
        if (panelDrawingShowBrushPreview != other.panelDrawingShowBrushPreview) return false
        if (panelDrawingBrushPreviewSize.compareTo(other.panelDrawingBrushPreviewSize) != 0) return false
        if (currentMosaicClip != other.currentMosaicClip) return false
        if (showMosaicOverlay != other.showMosaicOverlay) return false
        if (mosaicOverlayCx.compareTo(other.mosaicOverlayCx) != 0) return false
        if (mosaicOverlayCy.compareTo(other.mosaicOverlayCy) != 0) return false
        if (mosaicOverlayW.compareTo(other.mosaicOverlayW) != 0) return false
        if (mosaicOverlayH.compareTo(other.mosaicOverlayH) != 0) return false
        if (showStickerPicker != other.showStickerPicker) return false
        if (stickerParentTool != other.stickerParentTool) return false
        if (replacingStickerClip != other.replacingStickerClip) return false
        if (showSubtitleInput != other.showSubtitleInput) return false
        if (editingSubtitleClip != other.editingSubtitleClip) return false
        if (subtitleInputMode != other.subtitleInputMode) return false
        if (currentStickerClip != other.currentStickerClip) return false
        if (stickerClipType != other.stickerClipType) return false
        if (stickerClipCx.compareTo(other.stickerClipCx) != 0) return false
        if (stickerClipCy.compareTo(other.stickerClipCy) != 0) return false
        if (stickerClipW.compareTo(other.stickerClipW) != 0) return false
        if (stickerClipH.compareTo(other.stickerClipH) != 0) return false
        if (stickerClipRot.compareTo(other.stickerClipRot) != 0) return false
        if (stickerClipText != other.stickerClipText) return false
        if (stickerClipTextColor != other.stickerClipTextColor) return false
        if (stickerClipTextAlpha.compareTo(other.stickerClipTextAlpha) != 0) return false
        if (stickerClipTextBorderColor != other.stickerClipTextBorderColor) return false
        if (stickerClipTextBorderWidth.compareTo(other.stickerClipTextBorderWidth) != 0) return false
        if (stickerClipTextNormHeight.compareTo(other.stickerClipTextNormHeight) != 0) return false
        if (subtitleBottomSetState != other.subtitleBottomSetState) return false
        if (showTextColorPanel != other.showTextColorPanel) return false
        if (showTextAlphaPanel != other.showTextAlphaPanel) return false
        if (showTextBorderPanel != other.showTextBorderPanel) return false
        if (showTextSpeedPanel != other.showTextSpeedPanel) return false
        if (stickerClipMotionSpeed.compareTo(other.stickerClipMotionSpeed) != 0) return false
        if (showSubtitlePickerPanel != other.showSubtitlePickerPanel) return false
        if (subtitleEditingFromPicker != other.subtitleEditingFromPicker) return false
        // Nullable Int ids: null and 0 are different values here, and the default is 0, not null.
        if (selectedSubtitleFontId != other.selectedSubtitleFontId) return false
        if (subtitleSizeRevision != other.subtitleSizeRevision) return false
        if (subtitleEffectItems != other.subtitleEffectItems) return false
        if (selectedSubtitleEffectId != other.selectedSubtitleEffectId) return false
        if (subtitleAnimationInId != other.subtitleAnimationInId) return false
        if (subtitleAnimationOutId != other.subtitleAnimationOutId) return false
        if (subtitleAnimationLoopId != other.subtitleAnimationLoopId) return false
        if (subtitleAnimationInDuration.compareTo(other.subtitleAnimationInDuration) != 0) return false
        if (subtitleAnimationOutDuration.compareTo(other.subtitleAnimationOutDuration) != 0) return false
        if (subtitleAnimationLoopDuration.compareTo(other.subtitleAnimationLoopDuration) != 0) return false
        if (subtitleClipDuration.compareTo(other.subtitleClipDuration) != 0) return false
        if (scrollSubtitleSpeed.compareTo(other.scrollSubtitleSpeed) != 0) return false
        if (scrollSubtitleDirection != other.scrollSubtitleDirection) return false
        if (activeClipBottomSetType != other.activeClipBottomSetType) return false
        if (showMaterialAdjust != other.showMaterialAdjust) return false
        if (materialAdjustIsStart != other.materialAdjustIsStart) return false
        if (materialAdjustCurrentTimeEnabled != other.materialAdjustCurrentTimeEnabled) return false
        if (currentMusicClip != other.currentMusicClip) return false
        if (musicBottomSetType != other.musicBottomSetType) return false
        if (musicBottomSetState != other.musicBottomSetState) return false
        if (panelDuration.compareTo(other.panelDuration) != 0) return false
        if (originDuration.compareTo(other.originDuration) != 0) return false
        if (durationApplyToAll != other.durationApplyToAll) return false
        if (picZoomEnabled != other.picZoomEnabled) return false
        if (showSortingPanel != other.showSortingPanel) return false
        if (imageAnimationType != other.imageAnimationType) return false
        if (customCoverPath != other.customCoverPath) return false
        if (showAddMediaClipPanel != other.showAddMediaClipPanel) return false
        // Reached only when every listed property matched. A property missing from this list can
        // never make two states unequal.
        return true
    }

}
