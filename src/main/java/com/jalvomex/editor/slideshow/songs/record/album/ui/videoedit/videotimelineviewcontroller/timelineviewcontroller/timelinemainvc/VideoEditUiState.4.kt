package com.jalvomex.editor.slideshow.songs.record.album.ui.videoedit.videotimelineviewcontroller.timelineviewcontroller.timelinemainvc

import androidx.compose.ui.graphics.Color
import com.jalvomex.editor.slideshow.songs.record.album.ui.videoedit.videoeditmusic.TrimMusicData
import com.jalvomex.editor.slideshow.songs.record.album.ui.videoedit.videotimelineviewcontroller.timelineviewcontroller.timelineview.sticker.StickerBorderType
import com.jalvomex.editor.slideshow.songs.record.album.ui.videoedit.videotimelineviewcontroller.timelineviewcontroller.timelineview.videoeditfortimelineotherview.TimelineClipModel
import com.obsavel.libvideoeditorunity.YZPlayClipBKType
import com.obsavel.libvideoeditorunity.YZPlayManagerProportionType
import com.obsavel.libvideoeditorunity.YZPlayerClip

/**
 * UI state for the Video Edit screen.
 * Holds all UI state in one immutable data class.
 */
data class VideoEditUiState(
    // ── Selected clip ──
    val selectedClip: YZPlayerClip? = null,
    val clipList: List<YZPlayerClip> = emptyList(),
    val musicRows: List<List<YZPlayerClip>> = emptyList(),
    val stickerTracks: List<List<TimelineClipModel>> = emptyList(),

    // ── Audio dub panel ──
    val isDubRecording: Boolean = false,
    val dubRecordingStartSec: Float = 0f,

    // ── Video panel properties ──
    val panelSpeed: Float = 1f,
    val panelVolume: Float = 1f,
    val panelTrimIn: Float = 0f,
    val panelTrimOut: Float = 0f,
    val panelClipDuration: Float = 0f,
    val panelAudioEnabled: Boolean = true,
    val isOriginalSoundOn: Boolean = true,
    val isOriginalSoundVolumeSelected: Boolean = false,

    // ── Trim music ──
    val isReplacingMusic: Boolean = false,
    val showTrimMusicOverlay: Boolean = false,
    val trimMusicData: TrimMusicData? = null,

    // ── Effects panel ──
    val panelIsReversed: Boolean = false,

    // ── Reverse nếu Clip ──
    val isReversingClip: Boolean = false,
    val reverseProgress: Float = 0f,

    // ── Filter panel ──
    val panelFadeIn: Boolean = false,
    val panelFadeOut: Boolean = false,
    val panelAdjustType: AdjustType = AdjustType.EXPOSURE,
    val panelAdjustValue: Float = 0f,
    val panelAdjustValues: Map<AdjustType, Float> = emptyMap(),
    val panelAdjustApplyToAll: Boolean = false,
    val adjustOriginalValues: List<Map<AdjustType, Float>> = emptyList(),

    // ── Transition panel ──
    val currentTransitionPath: String = "",
    val transitionIndexSet: Set<Int> = emptySet(),
    val transitionDurationMap: Map<Int, Float> = emptyMap(),
    val transitionTargetClipIndex: Int = -1,

    // ── Undo/Redo ──
    val canUndo: Boolean = false,
    val canRedo: Boolean = false,

    // ── Overlay panel ──
    val showOverlayPicker: Boolean = false,
    /** Overlay clip đang được mở panel Overlay */
    val currentOverlayClip: YZPlayerClip? = null,
    // Overlay draggable/resizable frame (normalized 0-1)
    val overlayClipCx: Float = 0.5f,
    val overlayClipCy: Float = 0.5f,
    val overlayClipW: Float = 0.5f,
    val overlayClipH: Float = 0.5f,

    // ── Overlay sub-panel visibility ──
    val showOverlayBlendPanel: Boolean = false,
    val showOverlayMaskPanel: Boolean = false,

    // ── Overlay Blend ──
    val overlayBlendTypeValue: Int = 0,
    val overlayBlendAlpha: Float = 1f,

    // ── Overlay Mask ──
    val overlayMaskTypeValue: Int = 0,
    val overlayMaskInverted: Boolean = false,

    // ── Mask custom border ──
    val showCustomMaskBorder: Boolean = false,
    val maskBorderCx: Float = 0.5f,
    val maskBorderCy: Float = 0.5f,
    val maskBorderScale: Float = 0.8f,
    val maskBorderRectW: Float = 0.8f,
    val maskBorderRectH: Float = 0.8f,
    val maskBorderGradient: Float = 0.2f,
    val maskBorderRotation: Float = 0f,

    // ── Overlay Speed ──
    val showOverlaySpeedPanel: Boolean = false,
    val panelOverlaySpeed: Float = 1f,
    val originalOverlaySpeed: Float = 1f,

    // ── Overlay Adjust ──
    val showOverlayAdjustPanel: Boolean = false,
    val panelOverlayAdjustType: AdjustType = AdjustType.EXPOSURE,
    val panelOverlayAdjustValue: Float = 0f,
    val panelOverlayAdjustValues: Map<AdjustType, Float> = emptyMap(),

    // ── Overlay Reverse ──
    val showOverlayReversePanel: Boolean = false,
    val isOverlayReversingClip: Boolean = false,
    val overlayReverseProgress: Float = 0f,
    val isOverlayReversed: Boolean = false,

    // ── Fullscreen ──
    val showFullscreen: Boolean = false,
    /** Aspect ratio toàn màn hình */
    val previewAspectRatio: Float = 0f,

    // ── Export dialog ──
    val showExportDialog: Boolean = false,
    val isExporting: Boolean = false,
    val exportProgress: Float = 0f,
    val exportError: String? = null,
    val exportedFilePath: String? = null,

    // ── Watermark panel state ──
    val panelWatermarkIndex: Int = 0,
    val panelWatermarkOpacity: Float = 1f,
    val panelWatermarkText: String = "",
    val panelWatermarkIsLeft: Boolean = true,
    val panelWatermarkIsCustomFX: Boolean = false,
    val showWatermarkTextInput: Boolean = false,
    /** Watermark overlay frame center X (normalized 0–1, center of video) */
    val panelWatermarkCx: Float = 0.5f,
    /** Watermark overlay frame center Y (normalized 0–1, center of video) */
    val panelWatermarkCy: Float = 0.5f,
    /** Watermark overlay frame width (normalized 0–1) */
    val panelWatermarkW: Float = 0.6f,
    /** Watermark overlay frame height (normalized 0–1) */
    val panelWatermarkH: Float = 0.15f,
    /** Watermark rotation angle in degrees */
    val panelWatermarkRotateDeg: Float = 0f,

    // ── Canvas panel state ──
    val panelCanvasTab: CanvasTab = CanvasTab.BACKGROUND,
    val panelBgType: YZPlayClipBKType = YZPlayClipBKType.BLUR,
    val panelBgColorLong: Long = 0xFF000000L,
    val panelBgBlurValue: Int = 30,
    val panelBgImageBlurValue: Int = 0,
    /** Path to user-picked image for IMAGE bg type */
    val panelBgImagePath: String? = null,
    val panelCanvasProportionType: YZPlayManagerProportionType = YZPlayManagerProportionType.GRID_4_3,

    /**
     * Canvas (video) aspect ratio (width/height).
     */
    /** Ratio mặc định 1:1. */
    val canvasAspectRatio: Float = 1f,

    /**
     * Height in pixels that the video actually covers inside the preview view.
     */
    val videoContentHeightPx: Float = 0f,

    /**
     * Width in pixels that the video actually covers inside the preview view.
     */
    val videoContentWidthPx: Float = 0f,

    // ── Trạng thái slide timeline ──
    val timelineScrollEnabled: Boolean = true,

    // ── Undo/Redo toast ──
    val toastMessage: String? = null,
    val undoRedoToastInfo: UndoRedoToastInfo? = null,

    val fxEffectItems: List<FxEffectItem> = emptyList(),
    val selectedFxPath: String? = null,
    val hadAddFxClip: YZPlayerClip? = null,
    val showFxPickerPanel: Boolean = false,

    // ── Drawing panel state ──────────────────────────
    val panelDrawingPenColor: Color = Color(0xFFF41010),
    val panelDrawingPenWidth: Float = 10f,
    val panelDrawingEraserWidth: Float = 20f,
    val panelDrawingIsEraser: Boolean = false,
    val panelDrawingCanBackOff: Boolean = false,

    /** Brush size preview */
    val panelDrawingShowBrushPreview: Boolean = false,
    val panelDrawingBrushPreviewSize: Float = 0f,

    // ── Mosaic clip ────────────────────────────
    val currentMosaicClip: YZPlayerClip? = null,

    // ── Mosaic overlay frame (normalized 0-1) ────────────
    val showMosaicOverlay: Boolean = false,
    val mosaicOverlayCx: Float = 0.5f,
    val mosaicOverlayCy: Float = 0.5f,
    val mosaicOverlayW: Float = 0.8f,
    val mosaicOverlayH: Float = 0.8f,

    // ── Sticker ───────────────────────────────────────────
    val showStickerPicker: Boolean = false,
    /** Tool tạo ra overlay clip */
    val stickerParentTool: VideoEditTool? = null,

    // ── Sticker replace ───────────────────────────────────────────
    /** Clip overlay đang được thay nội dung qua Replace/Edit flow. */
    val replacingStickerClip: YZPlayerClip? = null,

    // ── Subtitle input dialog ─────────────────────────────
    val showSubtitleInput: Boolean = false,
    /** Subtitle clip đang được edit */
    val editingSubtitleClip: YZPlayerClip? = null,
    // ── Sticker/Subtitle overlay frame (normalized 0-1) ──
    val stickerClipW: Float = 0.3f,
)
