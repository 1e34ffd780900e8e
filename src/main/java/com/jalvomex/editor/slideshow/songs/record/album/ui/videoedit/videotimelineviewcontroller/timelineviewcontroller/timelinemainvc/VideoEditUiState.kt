package com.jalvomex.editor.slideshow.songs.record.album.ui.videoedit.videotimelineviewcontroller.timelineviewcontroller.timelinemainvc

import androidx.compose.ui.graphics.Color
import com.jalvomex.editor.slideshow.songs.record.album.ui.videoedit.videoeditmusic.TrimMusicData
import com.jalvomex.editor.slideshow.songs.record.album.ui.videoedit.videotimelineviewcontroller.timelineviewcontroller.timelineview.bottomsetview.BottomSetState
import com.jalvomex.editor.slideshow.songs.record.album.ui.videoedit.videotimelineviewcontroller.timelineviewcontroller.timelineview.bottomsetview.BottomSetType
import com.jalvomex.editor.slideshow.songs.record.album.ui.videoedit.videotimelineviewcontroller.timelineviewcontroller.timelineview.bottomsetview.EditTextScrollDirection
import com.jalvomex.editor.slideshow.songs.record.album.ui.videoedit.videotimelineviewcontroller.timelineviewcontroller.timelineview.edittext.TextEffectItem
import com.jalvomex.editor.slideshow.songs.record.album.ui.videoedit.videotimelineviewcontroller.timelineviewcontroller.timelineview.sticker.StickerBorderType
import com.jalvomex.editor.slideshow.songs.record.album.ui.videoedit.videotimelineviewcontroller.timelineviewcontroller.timelineview.videoeditfortimelineotherview.TimelineClipModel
import com.obsavel.libvideoeditorunity.YZPlayClipBKType
import com.obsavel.libvideoeditorunity.YZPlayManagerProportionType
import com.obsavel.libvideoeditorunity.YZPlayerClip

/** Immutable UI state of the video editor screen. */
data class VideoEditUiState(
    val isSdkReady: Boolean = false,
    val isPlaying: Boolean = false,

    /** Preview-bar progress: currentTimeSec / totalDurationSec (0f..1f). */
    val playerProgress: Float = 0f,
    val currentTimeSec: Float = 0f,
    val totalDurationSec: Float = 0f,

    /** Formatted strings for preview time labels. */
    val currentTimeStr: String   = "00:00",
    val totalTimeStr:   String   = "00:00",

    val activeTool: VideoEditTool? = null,

    /** Currently active sub-panel inside the clip editor. */
    val activeClipTool: VideoEditClipTool? = null,

    /**
     * True only when the user tapped "Adjust Speed" and the SpeedClipPanel
     * detail panel should be visible.  False by default – speed section of
     * ClipEditToolsPanel stays hidden until the user explicitly opens it.
     */
    val showAdjustSpeedDetail: Boolean = false,

    /**
     * True when the preview player is showing the currently-selected clip
     * instead of the full timeline.
     */
    val isPreviewMaterial: Boolean = false,

    val selectedClip: YZPlayerClip? = null,

    /** Live clip list. */
    val clipList: List<YZPlayerClip> = emptyList(),

    /** Audio rows for the bottom music/voice strip. */
    val musicRows: List<List<YZPlayerClip>> = emptyList(),

    /** Sticker/overlay rows for the dedicated sticker strip. */
    val stickerTracks: List<List<TimelineClipModel>> = emptyList(),

    val isDubRecording:   Boolean = false,
    val dubRecordingStartSec: Float = 0f,

    // ── Clip panel state ──────────────────────────────────────────────────────

    val panelSpeed:          Float   = 1f,
    val panelVolume: Float = 1f,
    val panelTrimIn:         Float   = 0f,
    val panelTrimOut:        Float   = 0f,

    /** Trimmed duration of the selected clip (seconds). */
    val panelClipDuration:   Float   = 0f,
    val panelAudioEnabled:   Boolean = true,

    /**
     * Original sound switch state inside AdjustSoundPanel.
     * true = player is unmuted.
     */
    val isOriginalSoundOn: Boolean = true,

    /**
     * Which volume slider row inside AdjustSoundPanel is currently being
     * edited: true = original-sound slider, false = music slider.
     * Mutually exclusive — only one is selected at a time.
     */
    val isOriginalSoundVolumeSelected: Boolean = false,
    val isReplacingMusic:    Boolean  = false,

    /** Whether the in-app trim-music bottom-sheet is visible. */
    val showTrimMusicOverlay: Boolean        = false,

    /** The [TrimMusicData] shown in the trim-music bottom-sheet. */
    val trimMusicData: TrimMusicData? = null,

    val panelIsReversed: Boolean     = false,
    val isReversingClip:     Boolean = false,
    val reverseProgress:     Float   = 0f,

    val panelFadeIn:  Boolean = false,
    val panelFadeOut: Boolean = false,

    // ── Adjust (per-effect) panel state ───────────────────────────────────────

    val panelAdjustType: AdjustType = AdjustType.BRIGHTNESS,
    val panelAdjustValue: Float = 0f,
    val panelAdjustValues:      Map<AdjustType, Float> = emptyMap(),
    val panelAdjustApplyToAll:  Boolean            = false,
    val adjustOriginalValues: List<Map<AdjustType, Float>> = emptyList(),

    // ── Transition picker state ───────────────────────────────────────────────

    /**
     * Transition path of the slot currently shown in the picker.
     * null = picker not open.
     */
    val currentTransitionPath:   String? = null,

    /** Indices of clips that already have a transition applied. */
    val transitionIndexSet:      Set<Int> = emptySet(),

    /**
     * Per-index transition durations already set (index → seconds) so the
     * duration slider shows the correct value when re-opening the picker.
     */
    val transitionDurationMap:   Map<Int, Float> = emptyMap(),

    /** Index of the clip whose transition is being edited; -1 = normal mode. */
    val transitionTargetClipIndex: Int = -1,

    // ── Undo / redo state ─────────────────────────────────────────────────────

    /** True when the manager has at least one step that can be undone. */
    val canUndo: Boolean = false,
    val canRedo: Boolean = false,

    // ── Overlay clip (PIP / image / text / sticker on overlay layer) ─────────

    /** Whether the full-screen overlay material-picker panel is visible. */
    val showOverlayPicker: Boolean = false,

    /** The overlay clip currently being edited (null = no clip selected). */
    val currentOverlayClip: YZPlayerClip? = null,

    // ── Overlay clip position / size ─────────────────────────────────────────

    /** Float properties of the selected overlay clip. */
    val overlayClipCx: Float = 0.5f,   // linear center x
    val overlayClipCy: Float = 0.5f,   // linear center y
    val overlayClipW:  Float = 0.25f,  // relative width  (display width / canvas width)
    val overlayClipH:  Float = 0.25f,  // relative height (display height / canvas height)

    // ── Custom overlay blend / mask panels ───────────────────────────────────
    /** Whether the Blend mode panel is visible (replaces tools panel). */
    val showOverlayBlendPanel: Boolean = false,
    /** Whether the Mask panel is visible. */
    val showOverlayMaskPanel:  Boolean = false,
    /** Currently selected blend type int value. */
    val overlayBlendTypeValue: Int   = 0,
    /** Overlay alpha 0..1. */
    val overlayBlendAlpha:     Float = 1f,
    /** Currently selected mask type int value. */
    val overlayMaskTypeValue:  Int   = 0,
    /** Whether the mask is inverted. */
    val overlayMaskInverted:   Boolean = false,
    /** Show geometry handles for custom mask border. */
    val showCustomMaskBorder:  Boolean = false,
    val maskBorderCx:          Float   = 0.5f,
    val maskBorderCy:          Float   = 0.5f,
    val maskBorderScale:       Float   = 1f,
    val maskBorderRectW:       Float   = 0f,
    val maskBorderRectH:       Float   = 0f,
    val maskBorderGradient:    Float   = 0f,
    val maskBorderRotation:    Float   = 0f,

    // ── Overlay speed panel ───────────────────────────────────────────────────
    val showOverlaySpeedPanel:    Boolean = false,
    val panelOverlaySpeed:        Float   = 1f,
    val originalOverlaySpeed:     Float   = 1f,

    // ── Overlay adjust panel ──────────────────────────────────────────────────
    val showOverlayAdjustPanel:      Boolean                     = false,
    val panelOverlayAdjustType: AdjustType = AdjustType.BRIGHTNESS,
    val panelOverlayAdjustValue: Float = 0f,

    // ── Overlay reverse panel ─────────────────────────────────────────────────
    val showOverlayReversePanel: Boolean   = false,
    val isOverlayReversingClip:  Boolean   = false,
    val overlayReverseProgress:  Float     = 0f,
    val isOverlayReversed:       Boolean   = false,

    // ── Fullscreen ────────────────────────────────────────────────────────────

    val previewAspectRatio: Float = 16f / 9f,

    // ── Export progress ───────────────────────────────────────────────────────
    val showExportDialog:  Boolean = false,
    val isExporting:       Boolean = false,
    val exportProgress:    Float   = 0f,   // 0f–1f
    val exportError:       String? = null,
    val exportedFilePath:  String? = null,

    // ── Watermark tool panel ──────────────────────────────────────────────────

    /** Index of the currently-selected sticker row in AddStickerLayout (0-based). */
    val panelWatermarkIndex: Int = -1,
    /** Watermark opacity 0f–1f (maps to seekbar 0–100). */
    val panelWatermarkOpacity:   Float = 1f,
    /** Text for CUSTOM_FX type. */
    val panelWatermarkText:      String = "",
    /** true = sticker is on the left side; false = right side. */
    val panelWatermarkIsLeft:    Boolean = true,
    /**
     * true when the selected row uses CUSTOM_FX and a text watermark clip
     * already exists on the timeline (enables edit / delete / clear buttons).
     */
    val panelWatermarkIsCustomFX: Boolean = false,
    /** Whether the watermark text input is shown. */
    val showWatermarkTextInput:  Boolean = false,

    // ── Selected watermark clip state ─────────────────────────────────────────

    /** Linear CX of the selected watermark clip (0..1). */
    val panelWatermarkCx:        Float = 0.5f,
    /** Linear CY of the selected watermark clip (0..1). */
    val panelWatermarkCy:        Float = 0.5f,
    /** Relative width of the watermark clip (relDisplayW / canvasW). */
    val panelWatermarkW:         Float = 0.2f,
    /** Relative height of the watermark clip (relDisplayH / canvasH). */
    val panelWatermarkH:         Float = 0.1f,
    /** Current rotation of the watermark clip in degrees. */
    val panelWatermarkRotateDeg: Float = 0f,

    // ── Canvas ────────────────────────────────────────────────────────────────

    /** Canvas panel sub-tab. */
    val panelCanvasTab:            CanvasTab               = CanvasTab.BACKGROUND,
    /** Background fill type. */
    val panelBgType: YZPlayClipBKType = YZPlayClipBKType.None,
    /** Active background color as ARGB long. */
    val panelBgColorLong: Long = 0xFF000000L,   // default white
    /** SeekBar position for background blur. */
    val panelBgBlurValue:          Int                     = 0,            // 0 = no blur
    /** SeekBar position for image-bg blur. */
    val panelBgImageBlurValue: Int = 0,
    /** Filesystem path of the selected background image. */
    val panelBgImagePath:          String                  = "",
    /** Selected aspect-ratio proportion. */
    val panelCanvasProportionType: YZPlayManagerProportionType = YZPlayManagerProportionType.Nine,
    /** Approximate aspect ratio of the current canvas proportion type. */
    val canvasAspectRatio: Float = 9f / 16f,

    /** Drawn height of the player root. */
    val videoContentHeightPx: Float = 0f,
    /** Drawn width of the player root. */
    val videoContentWidthPx:  Float = 0f,

    // ── Timeline scroll sync flag ─────────────────────────────────────────────

    // ── UX shell ──────────────────────────────────────────────────────────────

    /** Transient toast / snackbar message. Null = hidden. */
    val toastMessage: String? = null,

    // ── FX panel ──────────────────────────────────────────────────────────────

    /** Full FX item list. */
    val fxEffectItems:  List<FxEffectItem> = emptyList(),
    /** Currently selected FX path; null = none selected. */
    val selectedFxPath: String?            = null,
    /** FX clip added after the user confirms the selection; null = none. */
    val hadAddFxClip:   YZPlayerClip?      = null,
    /** Whether the FX picker panel is visible. */
    val showFxPickerPanel: Boolean         = false,

    // ── Drawing panel ─────────────────────────────────────────────────────────

    val panelDrawingPenColor: Color = Color.Red,
    val panelDrawingPenWidth: Float = 10f,
    val panelDrawingEraserWidth: Float = 20f,
    val panelDrawingIsEraser:    Boolean = false,
    val panelDrawingCanBackOff:  Boolean = false,

    // ── Drawing → drag-resize brush-size preview ──────────────────────────────

    /** True while the user is actively dragging a brush-width slider thumb. */
    val panelDrawingShowBrushPreview:   Boolean = false,
    /** Pen/eraser width ratio (0..1) frozen at the moment the drag started. */
    val panelDrawingBrushPreviewSize:   Float   = 0f,

    // ── Mosaic overlay state ──────────────────────────────────────────────────

    /**
     * The mosaic clip currently on the main timeline that is under the playhead.
     * null = playhead not inside any mosaic clip.
     */
    val currentMosaicClip: YZPlayerClip? = null,

    /** Show the mosaic handle overlay in the player area. */
    val showMosaicOverlay: Boolean = false,
    /** Linear CX of the *selected* handle (0..1). */
    val mosaicOverlayCx: Float = 0.5f,
    /** Linear CY of the *selected* handle (0..1). */
    val mosaicOverlayCy: Float = 0.5f,
    /** Relative width  of the *selected* handle (selW / canvasW). */
    val mosaicOverlayW:  Float = 0.2f,
    /** Relative height of the *selected* handle (selH / canvasH). */
    val mosaicOverlayH:  Float = 0.2f,

    // ── Sticker / text overlay panel ──────────────────────────────────────────

    /** Sticker picker panel visible. */
    val showStickerPicker:    Boolean = false,
    /**
     * The top-level VideoEditTool that opened the sticker/text picker.
     * null when the picker was opened from the ClipEditTools panel path.
     */
    val stickerParentTool:    VideoEditTool? = null,
    /**
     * When non-null a replace operation for an existing sticker clip is
     * in progress.
     */
    val replacingStickerClip: YZPlayerClip? = null,

    /** Subtitle compose panel visible. */
    val showSubtitleInput:   Boolean = false,
    val editingSubtitleClip: YZPlayerClip? = null,
    val subtitleInputMode: SubtitleInputMode = SubtitleInputMode.SUBTITLE,

    // ── Sticker clip selection + pic transform ─────────────────────────────────

    /** The sticker/effect clip currently selected on main timeline.
     *  "Sticker" here includes both normal stickers and text effects. */
    val currentStickerClip:         YZPlayerClip?    = null,
    val stickerClipType: StickerBorderType? = null,
    val stickerClipCx:              Float = 0.5f,
    val stickerClipCy:              Float = 0.5f,
    val stickerClipW:               Float = 0.25f,
    val stickerClipH:               Float = 0.25f,
    val stickerClipRot:             Float = 0f,
    /** Current text string for TEXT type stickers. */
    val stickerClipText:            String = "",
    val stickerClipTextColor:       Int = android.graphics.Color.WHITE,
    val stickerClipTextAlpha:       Float = 1f,
    val stickerClipTextBorderColor: Int = android.graphics.Color.BLACK,
    val stickerClipTextBorderWidth: Float = 0f,
    /** Normalised text height (0–1) relative to the canvas height. */
    val stickerClipTextNormHeight:  Float = 0f,

    val subtitleBottomSetState: BottomSetState = BottomSetState(),
    /** Whether the text-color panel is visible inside TextBottomSetPanel. */
    val showTextColorPanel:  Boolean = false,
    /** Whether the text-alpha (opacity slider) panel is visible. */
    val showTextAlphaPanel:  Boolean = false,
    /** Whether the text-border (color + width) panel is visible. */
    val showTextBorderPanel: Boolean = false,
    /** Whether the text-speed panel is visible (text-animation clips only). */
    val showTextSpeedPanel:  Boolean = false,
    /** Playback-speed of the selected sticker/text clip. */
    val stickerClipMotionSpeed: Float = 1f,

    val subtitleEditingFromPicker: Boolean = false,

    /** null means no font style applied. */
    val selectedSubtitleFontId: Int? = null,

    /** Increments on every user-initiated font-size change. */
    val subtitleSizeRevision: Int = 0,

    val subtitleAnimationInId:  Int?   = null,
    val subtitleAnimationOutId: Int?   = null,
    val subtitleAnimationLoopId: Int?  = null,
    val subtitleAnimationInDuration: Float = 0.5f,
    val subtitleAnimationOutDuration: Float = 0.5f,
    val subtitleAnimationLoopDuration: Float = 1f,

    /** Duration (seconds) of the currently-selected subtitle/sticker-anim timeline clip. */
    val subtitleClipDuration: Float = 0f,

    /**
     * Scroll-speed of the current scroll subtitle animation.
     * 0 = not in scroll mode.
     */
    val scrollSubtitleSpeed: Float = 0f,

    /** Scroll direction of the current subtitle animation. */
    val scrollSubtitleDirection: EditTextScrollDirection = EditTextScrollDirection.RTL,

    /**
     * Which BottomSetPanel tab to open when a clip is selected.
     * Defaults to SPEED.
     */
    val activeClipBottomSetType: BottomSetType? = null,

    // ── Material adjust panel ──────────────────────────────────────────────────

    /** Whether the material adjust panel is visible. */
    val showMaterialAdjust: Boolean = false,

    /** true = adjusting the IN (start) handle; false = OUT (end) handle. */
    val materialAdjustIsStart: Boolean = true,

    // ── Music clip bottom set panel ────────────────────────────────────────────

    /** Currently-selected music clip; non-null while MusicBottomSetPanel is open. */
    val currentMusicClip: YZPlayerClip? = null,

    /**
     * Which sub-panel is visible inside MusicBottomSetPanel.
     * Defaults to MUSIC_DUR.
     */
    val musicBottomSetType: BottomSetType? = null,

    /** Visibility state of the music bottom panel. */
    val musicBottomSetState: BottomSetState = BottomSetState(),

    // ── Picture / image clip duration state ───────────────────────────────────

    /** Live slider value for the selected PICTURE clip duration (seconds). */
    val panelDuration:          Float   = 0f,
    /** Duration snapshot taken when the panel was opened; used to revert on X. */
    val originDuration: Float   = 0f,
    /** Whether the duration change is applied to ALL same-type clips. */
    val durationApplyToAll:     Boolean = false,
    /** Pan-and-zoom toggle. */
    val picZoomEnabled:         Boolean = false,

    // ── Sort picture panel ────────────────────────────────────────────────────

    /** Sort panel visible (replaces the tool-options panel while active). */
    val showSortingPanel:           Boolean = false,

    // ── Image animation panel ────────────────────────────────────────────────

    /** Currently applied animation type for the selected IMAGE clip. */
    val imageAnimationType: ImageAnimationType = ImageAnimationType.NONE,

    // ── Custom cover override ────────────────────────────────────────────────

    /**
     * Path of a user-uploaded cover image.
     * Null = the cover is generated from the first clip frame.
     */
    val customCoverPath: String? = null,

    val showAddMediaClipPanel:  Boolean = false,

    val confirmTrimMusicClip: YZPlayerClip? = null,
    val deleteSticker: Boolean = false,
    val dubAutoStopped: Boolean = false,
    val hasOverlayChange: Boolean = false,
    val hasStickerClip: Boolean = false,
    val initUiVisible: Boolean = false,
    val isDrawingSelectMode: Boolean = false,
    val isEffectSelected: Boolean = false,
    val isFxEditing: Boolean = false,
    val isLoading: Boolean = false,
    val isLocalWatermark: Boolean = false,
    val isMosaicEditing: Boolean = false,
    val isMusicLibraryVisible: Boolean = false,
    val isStickerEditing: Boolean = false,
    val isTimelineReady: Boolean = false,
    val isUndoRedoProcessing: Boolean = false,
    val isVideoEditMode: Boolean = false,
    val materialAdjustCanExecute: Boolean = false,
    val materialClipApplyEventToOther: Boolean = false,
    val navState: String? = null,
    val originalOverlayAdjustValues: Map<AdjustType, Float> = emptyMap(),
    val overlayList: List<YZPlayerClip> = emptyList(),
    val overlayMaskEditing: Boolean = false,
    val overlayTransformOldTimeRange: Pair<Float, Float>? = null,
    val overlayTransformTargetClip: YZPlayerClip? = null,
    val overlayTransformTempClip: YZPlayerClip? = null,
    val overlayViewsVisible: Boolean = false,
    val pendingSubtitleCancelCleanup: Boolean = false,
    val pendingSubtitleCancelSetType: BottomSetType? = null,
    val recordButtonEnabled: Boolean = true,
    val refreshVideoClipInfoEvent: Boolean = false,
    val selectedEffect: FxEffectItem? = null,
    val selectedFxCategory: String? = null,
    val selectedFxItem: FxEffectItem? = null,
    val selectedMusicIndexPath: Int? = null,
    val selectedSubtitle: Boolean = false,
    val selectedSubtitleRenderMetrics: android.graphics.RectF? = null,
    val selectedTrackType: VideoEditTrackType? = null,
    val showBackgroundBar: Boolean = false,
    val showConfirmTrimMusic: Boolean = false,
    val showImageAnimationPanel: Boolean = false,
    val showPanel: Boolean = false,
    val showStickerAnimationPanel: Boolean = false,
    val showStickerColorPanel: Boolean = false,
    val showStickerFontPanel: Boolean = false,
    val showStickerPanels: Boolean = false,
    val showToolPanel: Boolean = false,
    val showToolSubPanel: Boolean = false,
    val stickerPickerCategory: String? = null,
    val subtitleEditingAlignmentColor: Int = 0,
    val subtitleEditingFontHeight: Float = 0f,
    val subtitleEditingFontWidth: Float = 0f,
    val subtitleEditingShadowRadius: Float = 0f,
    val subtitleOpenBottomSetOnRender: Boolean = false,
    val subtitleOverlayVisible: Boolean = false,
    val subtitleResizeActiveEdge: Float = 0f,
    val subtitleResizeBoundsVisible: Boolean = false,
    val trackDurationSec: Float = 0f,
    val transitionEditorVisible: Boolean = false,
    val transitionPreviewFilePath: String? = null,
)
