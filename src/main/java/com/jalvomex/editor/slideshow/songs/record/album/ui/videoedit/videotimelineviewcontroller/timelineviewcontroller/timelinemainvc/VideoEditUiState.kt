package com.jalvomex.editor.slideshow.songs.record.album.ui.videoedit.videotimelineviewcontroller.timelineviewcontroller.timelinemainvc

import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.toArgb
import com.jalvomex.editor.slideshow.songs.record.album.ui.videoedit.videoeditmusic.TrimMusicData
import com.jalvomex.editor.slideshow.songs.record.album.ui.videoedit.videotimelineviewcontroller.timelineviewcontroller.timelineview.bottomsetview.BottomSetState
import com.jalvomex.editor.slideshow.songs.record.album.ui.videoedit.videotimelineviewcontroller.timelineviewcontroller.timelineview.bottomsetview.BottomSetType
import com.jalvomex.editor.slideshow.songs.record.album.ui.videoedit.videotimelineviewcontroller.timelineviewcontroller.timelineview.bottomsetview.EditTextScrollDirection
import com.jalvomex.editor.slideshow.songs.record.album.ui.videoedit.videotimelineviewcontroller.timelineviewcontroller.timelineview.edittext.TextEffectItem
import com.jalvomex.editor.slideshow.songs.record.album.ui.videoedit.videotimelineviewcontroller.timelineviewcontroller.timelineview.sticker.StickerBorderType
import com.jalvomex.editor.slideshow.songs.record.album.ui.videoedit.videotimelineviewcontroller.timelineviewcontroller.timelineview.videoeditfortimelineotherview.TimelineClipModel
import com.obsavel.libvideoeditorunity.YZPlay2DExternFXType
import com.obsavel.libvideoeditorunity.YZPlayClipBKType
import com.obsavel.libvideoeditorunity.YZPlayManagerProportionType
import com.obsavel.libvideoeditorunity.YZPlayMiniWatermarkParam
import com.obsavel.libvideoeditorunity.YZPlayerClip
import com.obsavel.libvideoeditorunity.YZPlayerVideoUtils

data class VideoEditUiState(
    val isSdkReady: Boolean = false,
    val isPlaying: Boolean = false,
    val playerProgress: Float = 0f,
    val currentTimeSec: Float = 0f,
    val totalDurationSec: Float = 1f,
    val currentTimeStr: String = "00:00",
    val totalTimeStr: String = "00:00",
    val activeTool: VideoEditTool = VideoEditTool.NONE,
    val activeClipTool: VideoEditClipTool = VideoEditClipTool.NONE,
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
    val panelVolume: Float = 1f,
    val panelTrimIn: Float = 0f,
    val panelTrimOut: Float = 0f,
    val panelClipDuration: Float = 1f,
    // Whether the current clip has audio, for UI visibility
    val panelAudioEnabled: Boolean = false,
    val isOriginalSoundOn: Boolean = true,
    val isOriginalSoundVolumeSelected: Boolean = false,
    val isReplacingMusic: Boolean = false,
    val showTrimMusicOverlay: Boolean = false,
    val trimMusicData: TrimMusicData? = null,

    // ========== Reverse ==========
    val panelIsReversed: Boolean = false,
    val isReversingClip: Boolean = false,
    val reverseProgress: Float = 0f,

    // ========== Fade In / Out ==========
    val panelFadeIn: Boolean = false,
    val panelFadeOut: Boolean = false,

    // ========== Adjust ==========
    val panelAdjustType: AdjustType = AdjustType.BRIGHTNESS,
    val panelAdjustValue: Float = 0f,
    val panelAdjustValues: Map<AdjustType, Float> = emptyMap(),
    val panelAdjustApplyToAll: Boolean = false,
    val adjustOriginalValues: List<Map<AdjustType, Float>> = emptyList(),

    // ========== Transition ==========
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
    val overlayClipW: Float = 0.3f,
    val overlayClipH: Float = 0.3f,
    val showOverlayBlendPanel: Boolean = false,
    val showOverlayMaskPanel: Boolean = false,
    val overlayBlendTypeValue: Int = YZPlay2DExternFXType.BLEND_DEFAULT.value,
    val overlayBlendAlpha: Float = 1f,
    val overlayMaskTypeValue: Int = 0,
    val overlayMaskInverted: Boolean = false,
    val showCustomMaskBorder: Boolean = false,
    val maskBorderCx: Float = 0.5f,
    val maskBorderCy: Float = 0.5f,
    val maskBorderScale: Float = 0.5f,
    val maskBorderRectW: Float = 0.3f,
    val maskBorderRectH: Float = 0.3f,
    val maskBorderGradient: Float = 0f,
    val maskBorderRotation: Float = 0f,
    val showOverlaySpeedPanel: Boolean = false,
    val panelOverlaySpeed: Float = 1f,
    val originalOverlaySpeed: Float = 1f,
    val showOverlayAdjustPanel: Boolean = false,
    val panelOverlayAdjustType: AdjustType = AdjustType.BRIGHTNESS,
    val panelOverlayAdjustValue: Float = 0f,
    val panelOverlayAdjustValues: Map<AdjustType, Float> = emptyMap(),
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
    val panelWatermarkOpacity: Float = YZPlayMiniWatermarkParam.FIXED_OPACITY,
    val panelWatermarkText: String = "",
    val panelWatermarkIsLeft: Boolean = false,
    val panelWatermarkIsCustomFX: Boolean = false,

    val showWatermarkTextInput: Boolean = false,

    val panelWatermarkCx: Float = 0.5f,
    val panelWatermarkCy: Float = 0.5f,
    val panelWatermarkW: Float = 0.3f,
    val panelWatermarkH: Float = 0.3f,
    val panelWatermarkRotateDeg: Float = 0f,

    val panelCanvasTab: CanvasTab = CanvasTab.ASPECT,
    val panelBgType: YZPlayClipBKType = YZPlayClipBKType.YZPlayClipBKTypeColor,
    val panelBgColorLong: Long = 0xFF000000L,
    val panelBgBlurValue: Int = YZPlayerVideoUtils.BK_MIN_VALUE,
    val panelBgImageBlurValue: Int = YZPlayerVideoUtils.LAYER_BK_MIN_VALUE,
    val panelBgImagePath: String = "",
    val panelCanvasProportionType: YZPlayManagerProportionType = YZPlayManagerProportionType.YZPlayProportion_9_16,

    val canvasAspectRatio: Float = 9f / 16f,

    val videoContentHeightPx: Float = 0f,
    val videoContentWidthPx: Float = 0f,

    val timelineScrollEnabled: Boolean = true,

    val toastMessage: String? = null,

    val undoRedoToastInfo: UndoRedoToastInfo? = null,

    val fxEffectItems: List<FxEffectItem> = emptyList(),
    val selectedFxPath: String = "None",
    val hadAddFxClip: YZPlayerClip? = null,
    val showFxPickerPanel: Boolean = false,

    val panelDrawingPenColor: Long = Color.White.toArgb().toLong(),
    val panelDrawingPenWidth: Float = 2f,
    val panelDrawingEraserWidth: Float = 20f,
    val panelDrawingIsEraser: Boolean = false,
    val panelDrawingCanBackOff: Boolean = false,
    val panelDrawingShowBrushPreview: Boolean = false,
    val panelDrawingBrushPreviewSize: Float = 60f,

    // ---- Mosaic state ----
    /** Currently selected mosaic clip being edited */
    val currentMosaicClip: YZPlayerClip? = null,

    /** Mosaic position/size on preview canvas */
    val showMosaicOverlay: Boolean = false,
    val mosaicOverlayCx: Float = 0.5f,
    val mosaicOverlayCy: Float = 0.5f,
    val mosaicOverlayW: Float = 0.5f,
    val mosaicOverlayH: Float = 0.5f,

    // ---- Sticker / Subtitle overlay ----
    /** Shared picker / editor overlays */
    val showStickerPicker: Boolean = false,
    val stickerParentTool: VideoEditTool = VideoEditTool.NONE,
    val replacingStickerClip: YZPlayerClip? = null,
    val showSubtitleInput: Boolean = false,
    val editingSubtitleClip: YZPlayerClip? = null,
    val subtitleInputMode: SubtitleInputMode = SubtitleInputMode.CREATE,

    val currentStickerClip: YZPlayerClip? = null,
    val stickerClipType: StickerBorderType = StickerBorderType.OTHER,
    val stickerClipCx: Float = 0.5f,
    val stickerClipCy: Float = 0.5f,
    val stickerClipW: Float = 0.3f,
    val stickerClipH: Float = 0.15f,
    val stickerClipRot: Float = 0f,

    val stickerClipText: String = "",
    val stickerClipTextColor: Int = Color.White.toArgb(),
    val stickerClipTextAlpha: Float = 1f,
    val stickerClipTextBorderColor: Int = Color.Black.toArgb(),
    val stickerClipTextBorderWidth: Float = 0f,
    val stickerClipTextNormHeight: Float = 50f,
    val subtitleBottomSetState: BottomSetState = BottomSetState.ROOT,
    val showTextColorPanel: Boolean = false,
    val showTextAlphaPanel: Boolean = false,
    val showTextBorderPanel: Boolean = false,
    val showTextSpeedPanel: Boolean = false,
    val stickerClipMotionSpeed: Float = 1f,
    // Subtitle font picker state
    val showSubtitlePickerPanel: Boolean = false,
    val subtitleEditingFromPicker: Boolean = false,
    val selectedSubtitleFontId: Int? = Value_None,
    val subtitleSizeRevision: Int = 0,

    val subtitleEffectItems: List<TextEffectItem> = emptyList(),
    val selectedSubtitleEffectId: Int? = Value_None,
    val subtitleAnimationInId: Int? = Value_None,
    val subtitleAnimationOutId: Int? = Value_None,
    val subtitleAnimationLoopId: Int? = Value_None,
    val subtitleAnimationInDuration: Float = 1.5f,
    val subtitleAnimationOutDuration: Float = 1.5f,
    val subtitleAnimationLoopDuration: Float = 0.4f,
    val subtitleClipDuration: Float = 2f,
    // Scroll subtitle panel
    val scrollSubtitleSpeed: Float = 0.5f,
    val scrollSubtitleDirection: EditTextScrollDirection = EditTextScrollDirection.LEFT,

    val activeClipBottomSetType: BottomSetType = BottomSetType.ROOT,

    // Material adjust (Adjust tool) panel
    val showMaterialAdjust: Boolean = false,
    val materialAdjustIsStart: Boolean = true,
    val materialAdjustCurrentTimeEnabled: Boolean = true,

    // ---- Music Panel state ----
    val currentMusicClip: YZPlayerClip? = null,
    val musicBottomSetType: BottomSetType = BottomSetType.ROOT,
    val musicBottomSetState: BottomSetState = BottomSetState.ROOT,
    val panelDuration: Float = 1f,
    val originDuration: Float = 1f,

    // Duration
    val durationApplyToAll: Boolean = false,

    // Pic Zoom
    val picZoomEnabled: Boolean = false,

    // Sorting panel
    val showSortingPanel: Boolean = false,

    // Image Animation
    val imageAnimationType: ImageAnimationType = ImageAnimationType.NONE,

    // Custom Cover: store selected path
    val customCoverPath: String = "",

    // Add media clip panel
    val showAddMediaClipPanel: Boolean = false,
)
