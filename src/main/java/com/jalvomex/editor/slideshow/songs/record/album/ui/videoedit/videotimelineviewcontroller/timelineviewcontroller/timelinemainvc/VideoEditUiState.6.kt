package com.jalvomex.editor.slideshow.songs.record.album.ui.videoedit.videotimelineviewcontroller.timelineviewcontroller.timelinemainvc

import com.jalvomex.editor.slideshow.songs.record.album.ui.videoedit.videoeditmusic.TrimMusicData
import com.jalvomex.editor.slideshow.songs.record.album.ui.videoedit.videotimelineviewcontroller.timelineviewcontroller.timelineview.bottomsetview.BottomSetState
import com.jalvomex.editor.slideshow.songs.record.album.ui.videoedit.videotimelineviewcontroller.timelineviewcontroller.timelineview.bottomsetview.BottomSetType
import com.jalvomex.editor.slideshow.songs.record.album.ui.videoedit.videotimelineviewcontroller.timelineviewcontroller.timelineview.bottomsetview.EditTextScrollDirection
import com.jalvomex.editor.slideshow.songs.record.album.ui.videoedit.videotimelineviewcontroller.timelineviewcontroller.timelineview.sticker.StickerBorderType
import com.jalvomex.editor.slideshow.songs.record.album.ui.videoedit.videotimelineviewcontroller.timelineviewcontroller.timelineview.videoeditfortimelineotherview.TimelineClipModel
import com.obsavel.libvideoeditorunity.YZPlayClipBKType
import com.obsavel.libvideoeditorunity.YZPlayManagerProportionType
import com.obsavel.libvideoeditorunity.YZPlayerClip

data class VideoEditUiState(
        val isSdkReady: Boolean = false,
        val isPlaying: Boolean = false,
        val playerProgress: Float = 0f,
        val currentTimeSec: Float = 0f,
        val totalDurationSec: Float = 0f,

        val currentTimeStr: String = "00:00:00:00",
        val totalTimeStr: String = "00:00:00:00",
        val activeTool: VideoEditTool = VideoEditTool.NONE,
        val activeClipTool: VideoEditClipTool = VideoEditClipTool.NONE,
        val speedPanelAnimateExit: Boolean = false,
        val showAdjustSpeedDetail: Boolean = false,
        val isPreviewMaterial: Boolean = true,
        // The model of the currently selected clip
        val selectedClip: YZPlayerClip? = null,
        // Lateest Clip Settings
        val clipList: List<YZPlayerClip> = emptyList(),
        val musicRows: List<List<YZPlayerClip>> = emptyList(),
        val stickerTracks: List<List<TimelineClipModel>> = emptyList(),
        val isDubRecording: Boolean = false,
        val dubRecordingStartSec: Float = -1f,
        // Modify rendering specification parameters (collected in real time by the panel slider)
        val panelSpeed: Float = 1.0f,
        val panelVolume: Float = 1.0f,
        val panelTrimIn: Float = 0f,
        val panelTrimOut: Float = 100f,
        val panelClipDuration: Float = 0f,
        val panelAudioEnabled: Boolean = true,     // Whether the clip contains audio（Only effective for video clips）
        val isOriginalSoundOn: Boolean = true,     // "Original Sound" button status
        val isOriginalSoundVolumeSelected: Boolean = true, // "Original Sound" button status（VOLUME row main button state）
        val isReplacingMusic: Boolean = false,     // When true, the next audio selection replaces the currently selected audio track instead of adding a new one
        val showTrimMusicOverlay: Boolean = false,
        val trimMusicData: TrimMusicData = TrimMusicData(),
        val panelIsReversed: Boolean = false,      // Reverse playback switch
        val isReversingClip: Boolean = false,
        val reverseProgress: Float = 0f,           // Reverse playback progress

        // Track Switch (Video/Image)
        val panelFadeIn: Boolean = false,          // Fade In
        val panelFadeOut: Boolean = false,         // Fade Out
        val panelAdjustType: AdjustType = AdjustType.BRIGHTNESS,
        val panelAdjustValue: Float = AdjustType.BRIGHTNESS.defaultValue,
        val panelAdjustValues: Map<AdjustType, Float> =
                AdjustType.entries.associateWith { it.defaultValue },
        val panelAdjustApplyToAll: Boolean = false,
        val adjustOriginalValues: List<Map<AdjustType, Float>> = emptyList(),

        // Transition state
        val currentTransitionPath: String = "",
        val transitionIndexSet: Set<Int> = emptySet(),
        val transitionDurationMap: Map<Int, Float> = emptyMap(),
        val transitionTargetClipIndex: Int = -1,

        // Undo & Redo
        val canUndo: Boolean = false,
        val canRedo: Boolean = false,

        // Overlay Image
        val showOverlayPicker: Boolean = false,
        val currentOverlayClip: YZPlayerClip? = null,

        // Overlay layer position and size
        val overlayClipCx: Float = 0.5f,
        val overlayClipCy: Float = 0.5f,
        val overlayClipW: Float = 0.3f,
        val overlayClipH: Float = 0.3f,

        // Overlay blend mode and mask
        val showOverlayBlendPanel: Boolean = false,
        val showOverlayMaskPanel: Boolean = false,
        val overlayBlendTypeValue: Int = 0,
        val overlayBlendAlpha: Float = 1.0f,
        val overlayMaskTypeValue: Int = -1,        // -1=none
        val overlayMaskInverted: Boolean = false,
        val showCustomMaskBorder: Boolean = false, // Show Mask Borders and Control Points
        val maskBorderCx: Float = 0.5f,
        val maskBorderCy: Float = 0.5f,
        val maskBorderScale: Float = 1.0f,
        val maskBorderRectW: Float = 0.3f,
        val maskBorderRectH: Float = 0.3f,
        val maskBorderGradient: Float = 0f,
        val maskBorderRotation: Float = 0f,

        // Overlay layer speed/adjust/reverse
        val showOverlaySpeedPanel: Boolean = false,
        val panelOverlaySpeed: Float = 1.0f,
        val originalOverlaySpeed: Float = 1.0f,
        val showOverlayAdjustPanel: Boolean = false,
        val panelOverlayAdjustType: AdjustType = AdjustType.BRIGHTNESS,
        val panelOverlayAdjustValue: Float = AdjustType.BRIGHTNESS.defaultValue,
        val panelOverlayAdjustValues: Map<AdjustType, Float> =
                AdjustType.entries.associateWith { it.defaultValue },
        val showOverlayReversePanel: Boolean = false,
        val isOverlayReversingClip: Boolean = false,
        val overlayReverseProgress: Float = 0f,
        val isOverlayReversed: Boolean = false,

        val showFullscreen: Boolean = false,
        val previewAspectRatio: Float = 16f / 9f,

        // Export State
        val showExportDialog: Boolean = false,
        val isExporting: Boolean = false,
        val exportProgress: Float = 0f,
        val exportError: String? = null,
        val exportedFilePath: String? = null,

        // Current watermark settings (-1=no watermark)
        val panelWatermarkIndex: Int = -1,
        val panelWatermarkOpacity: Float = 80f,
        val panelWatermarkText: String = "",
        val panelWatermarkIsLeft: Boolean = true,
        val panelWatermarkIsCustomFX: Boolean = false,
        val showWatermarkTextInput: Boolean = false,
        val panelWatermarkCx: Float = 0.5f,
        val panelWatermarkCy: Float = 0.5f,
        val panelWatermarkW: Float = 1f,
        val panelWatermarkH: Float = 1f,
        val panelWatermarkRotateDeg: Float = 0f,

        // Canvas/background settings
        val panelCanvasTab: CanvasTab = CanvasTab.SIZE,
        val panelBgType: YZPlayClipBKType = YZPlayClipBKType.BLUR,
        val panelBgColorLong: Long = 0xFF3C7869L,
        val panelBgBlurValue: Int = 50,
        val panelBgImageBlurValue: Int = 50,
        val panelBgImagePath: String? = null,
        val panelCanvasProportionType: YZPlayManagerProportionType =
                YZPlayManagerProportionType.PLAYER_PROPORTION_TYPE_RESOLUTION_16_9,
        val canvasAspectRatio: Float = 16f / 9f,

        // Video content height/width (px)
        val videoContentHeightPx: Float = 0f,
        val videoContentWidthPx: Float = 0f,

        // Whether the timeline accepts scrolling
        val timelineScrollEnabled: Boolean = true,

        // Pending toast message
        val toastMessage: String? = null,

        // Undo/Redo Toast
        val undoRedoToastInfo: UndoRedoToastInfo? = null,
        val fxEffectItems: List<FxEffectItem> = emptyList(),
        val selectedFxPath: String  = "",
        val hadAddFxClip: YZPlayerClip? = null,
        val showFxPickerPanel: Boolean = false,

        // Drawing panel state
        val panelDrawingPenColor: Long = 0xFFFFFFFF,
        val panelDrawingPenWidth: Float = 10f,
        val panelDrawingEraserWidth: Float = 20f,   // Eraser brush width
        val panelDrawingIsEraser: Boolean = false,
        val panelDrawingCanBackOff: Boolean = true,
        val panelDrawingShowBrushPreview: Boolean = false,
        val panelDrawingBrushPreviewSize: Float = 10f,

        val currentMosaicClip: YZPlayerClip? = null,
        val showMosaicOverlay: Boolean = false,
        val mosaicOverlayCx: Float = 0.5f,
        val mosaicOverlayCy: Float = 0.5f,
        val mosaicOverlayW: Float = 0.3f,
        val mosaicOverlayH: Float = 0.3f,

        val showStickerPicker: Boolean = false,
        val stickerParentTool: VideoEditTool = VideoEditTool.TOOL_STICKER,
        val replacingStickerClip: YZPlayerClip? = null,
        // Subtitle input box
        val showSubtitleInput : Boolean = false,
        val editingSubtitleClip: YZPlayerClip? = null,
        val subtitleInputMode: SubtitleInputMode = SubtitleInputMode.NEW,
        val currentStickerClip: YZPlayerClip? = null,

        // Sticker clip render spec panel
        val stickerClipType: StickerBorderType = StickerBorderType.Border_Type_Horizontal,
        val stickerClipCx: Float = 0.5f,
        val stickerClipCy: Float = 0.5f,
        val stickerClipW: Float = 1f,
        val stickerClipH: Float = 1f,
        val stickerClipRot: Float = 0f,

        // Subtitle clip render spec panel
        val stickerClipText: String = "",
        val stickerClipTextColor: Int = 0xFFFFFFFF.toInt(),
        val stickerClipTextAlpha: Float = 1f,
        val stickerClipTextBorderColor: Int = 0,
        val stickerClipTextBorderWidth: Float = 1f,
        val stickerClipTextNormHeight: Float = 0.1f,   // Original text height in normalized coordinates
        val subtitleBottomSetState: BottomSetState = BottomSetState(),

        /** Subtitle style sub-panels (color / transparency / border / speed) */
        val showTextColorPanel: Boolean = false,
        val showTextAlphaPanel: Boolean = false,
        val showTextBorderPanel: Boolean = false,
        val showTextSpeedPanel: Boolean = false,

        // Sticker clip motion speed
        val stickerClipMotionSpeed: Float = 1f,

        /** Subtitle picker floating panel (font/effect/animation) */
        val showSubtitlePickerPanel: Boolean = false,
        /** Whether subtitle editing was opened from the subtitle picker */
        val subtitleEditingFromPicker: Boolean = false,
        /** SubtitlePickerPanel selected font subtitle ID */
        val selectedSubtitleFontId: Int? = null,
        val subtitleSizeRevision: Int = 0,
        val subtitleEffectItems: List<SubtitleEffectItem> = emptyList(),
        val selectedSubtitleEffectId: Int? = null,
        val subtitleAnimationInId: Int? = null,
        val subtitleAnimationOutId: Int? = null,
        val subtitleAnimationLoopId: Int? = null,
        val subtitleAnimationInDuration: Float = 0.5f,
        val subtitleAnimationOutDuration: Float = 0.5f,
        val subtitleAnimationLoopDuration: Float = 1f,

        val subtitleClipDuration: Float = 0f,

        // Scrolling subtitle specifications
        val scrollSubtitleSpeed: Float = 1f,
        val scrollSubtitleDirection: EditTextScrollDirection = EditTextScrollDirection.Horizontal_Right_To_Left,

        val activeClipBottomSetType: BottomSetType = BottomSetType.NONE,
        val showMaterialAdjust: Boolean = false,
        val materialAdjustIsStart: Boolean = true,
        val materialAdjustCurrentTimeEnabled: Boolean = false,
        val currentMusicClip: YZPlayerClip? = null,
        val musicBottomSetType: BottomSetType = BottomSetType.MUSIC,
        val musicBottomSetState: BottomSetState = BottomSetState(),

        // Duration panel
        val panelDuration: Float = 0f,
        val originDuration: Float = 0f,
        val durationApplyToAll: Boolean = false,

        // Zoom&Motion 
        val picZoomEnabled: Boolean = false,

        // Sorting panel
        val showSortingPanel: Boolean = false,

        // Cover Selection
        val imageAnimationType: ImageAnimationType = ImageAnimationType.ZOOM_IN_TO_OUT,
        val customCoverPath: String = "",
        val showAddMediaClipPanel: Boolean = false,
)
