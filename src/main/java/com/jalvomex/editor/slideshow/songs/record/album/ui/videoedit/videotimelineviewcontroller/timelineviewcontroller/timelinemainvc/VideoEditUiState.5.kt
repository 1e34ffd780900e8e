package com.jalvomex.editor.slideshow.songs.record.album.ui.videoedit.videotimelineviewcontroller.timelineviewcontroller.timelinemainvc

import com.jalvomex.editor.slideshow.songs.record.album.ui.videoedit.videoeditmusic.TrimMusicData
import com.jalvomex.editor.slideshow.songs.record.album.ui.videoedit.videotimelineviewcontroller.timelineviewcontroller.timelineview.bottomsetview.BottomSetState
import com.jalvomex.editor.slideshow.songs.record.album.ui.videoedit.videotimelineviewcontroller.timelineviewcontroller.timelineview.bottomsetview.BottomSetType
import com.jalvomex.editor.slideshow.songs.record.album.ui.videoedit.videotimelineviewcontroller.timelineviewcontroller.timelineview.bottomsetview.EditTextScrollDirection
import com.jalvomex.editor.slideshow.songs.record.album.ui.videoedit.videotimelineviewcontroller.timelineviewcontroller.timelineview.edittext.TextEffectItem
import com.jalvomex.editor.slideshow.songs.record.album.ui.videoedit.videotimelineviewcontroller.timelineviewcontroller.timelineview.sticker.StickerBorderType
import com.obsavel.libvideoeditorunity.YZPlayClipBKType
import com.obsavel.libvideoeditorunity.YZPlayManagerProportionType
import com.obsavel.libvideoeditorunity.YZPlayerClip

/**
 * Immutable snapshot of the editor screen; every change must produce a new instance through the
 * generated copy(), so a field left out of a copy call keeps its previous value.
 */
data class VideoEditUiState(
    // SDK
    val isSdkReady: Boolean = false,

    // Playback
    val isPlaying: Boolean = false,
    val playerProgress: Float = 0f, // 0-1
    val currentTimeSec: Float = 0f,
    val totalDurationSec: Float = 0f,
    val currentTimeStr: String = "00:00",
    val totalTimeStr: String = "00:00",

    // Bottom panel
    val activeTool: VideoEditTool? = null,
    val activeClipTool: VideoEditClipTool? = null,
    val speedPanelAnimateExit: Boolean = false,
    val showAdjustSpeedDetail: Boolean = false,
    val isPreviewMaterial: Boolean = false,

    // Clip data
    val selectedClip: YZPlayerClip? = null,
    val clipList: List<YZPlayerClip> = emptyList(),

    // Music data
    val musicRows: List<YZPlayerClip> = emptyList(),

    // Sticker data
    val stickerTracks: List<YZPlayerClip> = emptyList(),

    // Dubbing state
    val isDubRecording: Boolean = false,
    val dubRecordingStartSec: Float = 0f,

    // Clip panel editing
    val panelSpeed: Float = 1f,
    val panelVolume: Float = 1f,
    val panelTrimIn: Float = 0f,
    val panelTrimOut: Float = 0f,
    val panelClipDuration: Float = 0f,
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

    // Adjust panel state
    val panelAdjustType: AdjustType = AdjustType.BRIGHTNESS,
    val panelAdjustValue: Float = 0f,
    val panelAdjustValues: Map<AdjustType, Float> = emptyMap(),
    val panelAdjustApplyToAll: Boolean = false,
    val adjustOriginalValues: List<Float> = emptyList(),

    // Transition state
    val currentTransitionPath: String = "",
    val transitionIndexSet: Set<Int> = emptySet(),
    val transitionDurationMap: Map<Int, Float> = emptyMap(),
    val transitionTargetClipIndex: Int = -1,

    // Undo/Redo state
    val canUndo: Boolean = false,
    val canRedo: Boolean = false,

    // Overlay layer picker
    val showOverlayPicker: Boolean = false,

    // Overlay clip panel state
    val currentOverlayClip: YZPlayerClip? = null,
    val overlayClipCx: Float = 0.5f,
    val overlayClipCy: Float = 0.5f,
    val overlayClipW: Float = 0.3f,
    val overlayClipH: Float = 0.3f,
    val showOverlayBlendPanel: Boolean = false,
    val showOverlayMaskPanel: Boolean = false,
    val overlayBlendTypeValue: Int = 0,
    val overlayBlendAlpha: Float = 1f,
    val overlayMaskTypeValue: Int = 0,
    val overlayMaskInverted: Boolean = false,
    val showCustomMaskBorder: Boolean = false,
    val maskBorderCx: Float = 0.5f,
    val maskBorderCy: Float = 0.5f,
    val maskBorderScale: Float = 1f,
    val maskBorderRectW: Float = 0.5f,
    val maskBorderRectH: Float = 0.5f,
    val maskBorderGradient: Float = 0f,
    val maskBorderRotation: Float = 0f,

    // Overlay speed panel state
    val showOverlaySpeedPanel: Boolean = false,
    val panelOverlaySpeed: Float = 1f,
    val originalOverlaySpeed: Float = 1f,

    // Overlay adjust panel state
    val showOverlayAdjustPanel: Boolean = false,
    val panelOverlayAdjustType: AdjustType = AdjustType.BRIGHTNESS,
    val panelOverlayAdjustValue: Float = 0f,
    val panelOverlayAdjustValues: Map<AdjustType, Float> = emptyMap(),

    // Overlay reverse state
    val showOverlayReversePanel: Boolean = false,
    val isOverlayReversingClip: Boolean = false,
    val overlayReverseProgress: Float = 0f,
    val isOverlayReversed: Boolean = false,

    // Fullscreen preview
    val showFullscreen: Boolean = false,
    val previewAspectRatio: Float = 9f / 16f,

    // Export
    val showExportDialog: Boolean = false,
    val isExporting: Boolean = false,
    val exportProgress: Float = 0f,
    val exportError: String? = null,
    val exportedFilePath: String? = null,

    // Watermark
    val panelWatermarkIndex: Int = 0,
    val panelWatermarkOpacity: Float = 0.5f,
    val panelWatermarkText: String = "",
    val panelWatermarkIsLeft: Boolean = true,
    val panelWatermarkIsCustomFX: Boolean = false,
    val showWatermarkTextInput: Boolean = false,
    val panelWatermarkCx: Float = 0.5f,
    val panelWatermarkCy: Float = 0.5f,
    val panelWatermarkW: Float = 0.2698f,
    val panelWatermarkH: Float = 0.0747f,
    val panelWatermarkRotateDeg: Float = 0f,

    // Canvas
    val panelCanvasTab: CanvasTab = CanvasTab.BACKGROUND,
    val panelBgType: YZPlayClipBKType = YZPlayClipBKType.YZPlayManagerClipBKTypeNone,
    val panelBgColorLong: Long = android.graphics.Color.BLACK.toLong(),
    val panelBgBlurValue: Int = 10,
    val panelBgImageBlurValue: Int = 10,
    val panelBgImagePath: String = "",
    val panelCanvasProportionType: YZPlayManagerProportionType = YZPlayManagerProportionType.YZPlayManagerProportionType916,
    val canvasAspectRatio: Float = 9f / 16f,

    // Video content size in canvas
    val videoContentHeightPx: Float = 0f,
    val videoContentWidthPx: Float = 0f,

    val timelineScrollEnabled: Boolean = true,

    // Toast
    val toastMessage: String? = null,

    // Undo/Redo toast with detail
    val undoRedoToastInfo: UndoRedoToastInfo? = null,

    // FX
    val fxEffectItems: List<EffectItem> = emptyList(),
    val selectedFxPath: String = "",
    val hadAddFxClip: YZPlayerClip? = null,
    val showFxPickerPanel: Boolean = false,

    // Drawing
    val panelDrawingPenColor: Long = android.graphics.Color.RED.toLong(),
    val panelDrawingPenWidth: Float = 10f,
    val panelDrawingEraserWidth: Float = 50f,
    val panelDrawingIsEraser: Boolean = false,
    val panelDrawingCanBackOff: Boolean = false,
    val panelDrawingShowBrushPreview: Boolean = false,
    val panelDrawingBrushPreviewSize: Float = 0f,

    // Mosaic
    val currentMosaicClip: YZPlayerClip? = null,
    val showMosaicOverlay: Boolean = false,
    val mosaicOverlayCx: Float = 0.5f,
    val mosaicOverlayCy: Float = 0.5f,
    val mosaicOverlayW: Float = 0.3f,
    val mosaicOverlayH: Float = 0.3f,

    // Sticker picker dialog state
    val showStickerPicker: Boolean = false,
    val stickerParentTool: VideoEditTool? = null,

    // Sticker replacement state (replacing vs adding new)
    val replacingStickerClip: YZPlayerClip? = null,

    // Subtitle input state
    val showSubtitleInput: Boolean = false,
    val editingSubtitleClip: YZPlayerClip? = null,
    val subtitleInputMode: SubtitleInputMode = SubtitleInputMode.NORMAL,

    // Canvas editing
    val currentStickerClip: YZPlayerClip? = null,
    val stickerClipType: StickerBorderType = StickerBorderType.STICKER,
    val stickerClipCx: Float = 0.5f,
    val stickerClipCy: Float = 0.5f,
    val stickerClipW: Float = 0.3f,
    val stickerClipH: Float = 0.3f,
    val stickerClipRot: Float = 0f,
    val stickerClipText: String = "",
    val stickerClipTextColor: Int = -1,
    val stickerClipTextAlpha: Float = 1f,
    val stickerClipTextBorderColor: Int = android.graphics.Color.BLACK,
    val stickerClipTextBorderWidth: Float = 0f,
    val stickerClipTextNormHeight: Float = 0.05f,

    // Subtitle bottom set states
    val subtitleBottomSetState: BottomSetState = BottomSetState(),
    val showTextColorPanel: Boolean = false,
    val showTextAlphaPanel: Boolean = false,
    val showTextBorderPanel: Boolean = false,
    val showTextSpeedPanel: Boolean = false,
    val stickerClipMotionSpeed: Float = 10f,

    // Subtitle Picker Panel state
    val showSubtitlePickerPanel: Boolean = false,
    val subtitleEditingFromPicker: Boolean = false,
    val selectedSubtitleFontId: Int? = 0,

    // Subtitle size revision
    val subtitleSizeRevision: Int = 0,

    // Subtitle effect (text animation)
    val subtitleEffectItems: List<TextEffectItem> = emptyList(),
    val selectedSubtitleEffectId: Int? = null,
    val subtitleAnimationInId: Int? = null,
    val subtitleAnimationOutId: Int? = null,
    val subtitleAnimationLoopId: Int? = null,
    val subtitleAnimationInDuration: Float = 0.5f,
    val subtitleAnimationOutDuration: Float = 0.5f,
    val subtitleAnimationLoopDuration: Float = 2f,
    val subtitleClipDuration: Float = 0f,
    val scrollSubtitleSpeed: Float = 1f,
    val scrollSubtitleDirection: EditTextScrollDirection = EditTextScrollDirection.LEFT,

    // Clip bottom set
    val activeClipBottomSetType: BottomSetType = BottomSetType.NONE,
    val showMaterialAdjust: Boolean = false,
    val materialAdjustIsStart: Boolean = false,
    val materialAdjustCurrentTimeEnabled: Boolean = false,

    // Music editing
    val currentMusicClip: YZPlayerClip? = null,
    val musicBottomSetType: BottomSetType = BottomSetType.NONE,
    val musicBottomSetState: BottomSetState = BottomSetState(),

    // Duration panel
    val panelDuration: Float = 0f,
    val originDuration: Float = 0f,
    val durationApplyToAll: Boolean = false,
    val picZoomEnabled: Boolean = false,

    // Sorting panel
    val showSortingPanel: Boolean = false,

    // Image animation
    val imageAnimationType: ImageAnimationType = ImageAnimationType.NONE,

    // Cover
    val customCoverPath: String = "",

    // Add media
    val showAddMediaClipPanel: Boolean = false,
)
