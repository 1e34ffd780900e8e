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

/**
 * Immutable snapshot of the whole video edit screen. Every change goes through copy(), so a
 * field's old value stays in the previous state until the new state replaces it.
 */
data class VideoEditUiState(
    val isSdkReady: Boolean = true,
    val isPlaying: Boolean = false,
    val playerProgress: Float = 0f,
    val currentTimeSec: Float = 0f,
    val totalDurationSec: Float = 0f,
    val currentTimeStr: String = "00:00",
    val totalTimeStr: String = "00:00",
    val activeTool: VideoEditTool,
    val activeClipTool: VideoEditClipTool,
    /** 速度面板是否以退出动画关闭 */
    val speedPanelAnimateExit: Boolean = false,
    /** 调速详情页是否显示 */
    val showAdjustSpeedDetail: Boolean = false,
    /** 素材编辑预览模式 */
    val isPreviewMaterial: Boolean = false,
    val selectedClip: YZPlayerClip? = null,
    val clipList: List<YZPlayerClip> = emptyList(),
    val musicRows: List<List<YZPlayerClip>> = emptyList(),
    /** 贴纸轨道列表（每行一个列表） */
    val stickerTracks: List<List<TimelineClipModel>> = emptyList(),
    val isDubRecording: Boolean = false,
    val dubRecordingStartSec: Float = 0f,

    // ── 面板参数 ────────
    /** 速度倍率（1.0x / 2.0x 等） */
    val panelSpeed: Float = 1.0f,
    /** 音量 */
    val panelVolume: Float = 70f,
    /** 裁剪入点 */
    val panelTrimIn: Float = 0f,
    /** 裁剪出点 */
    val panelTrimOut: Float = 0f,
    /** 完整素材时长 */
    val panelClipDuration: Float = 0f,
    val panelAudioEnabled: Boolean = true,
    /** 原声开关状态 */
    val isOriginalSoundOn: Boolean = true,
    /** 是否已选中原声（控制音量滑块显示） */
    val isOriginalSoundVolumeSelected: Boolean = false,

    // ── 替换音乐态 ──
    /** 是否处于替换音乐模式 */
    val isReplacingMusic: Boolean = false,

    // ── 音乐裁剪态 ─────────────────────────
    /** 是否显示音乐裁剪迷你面板 */
    val showTrimMusicOverlay: Boolean = false,
    /** 音乐裁剪数据 */
    val trimMusicData: TrimMusicData? = null,

    // ── 倒放面板参数──────────────────────────────────────────────────
    val panelIsReversed: Boolean = false,
    /** 是否正在倒放处理中 */
    val isReversingClip: Boolean = false,
    /** 倒放处理进度 */
    val reverseProgress: Float = 0f,

    // ── 入出场面板参数──────────────────────────────────────────────
    /** 是否开启淡入 */
    val panelFadeIn: Boolean = false,
    /** 是否开启淡出 */
    val panelFadeOut: Boolean = false,

    // ── 画面调整面板参数 ───────────────────
    /** 当前选中的调节项 */
    val panelAdjustType: AdjustType,
    /** 当前选中调节项的值 */
    val panelAdjustValue: Float = 0f,
    /** 每个调节项的值（AdjustType -> 当前值） */
    val panelAdjustValues: Map<AdjustType, Float> = emptyMap(),
    /** 当前调节面板是否应用到全部 */
    val panelAdjustApplyToAll: Boolean = false,
    /** 调节项初始值快照 */
    val adjustOriginalValues: List<Map<AdjustType, Float>> = emptyList(),

    // ── 转场选择面板参数 ───────────────────
    /** 当前片段转场路径，null 表示无转场 */
    val currentTransitionPath: String? = null,
    /** 含转场的片段下标集合 */
    val transitionIndexSet: Set<Int> = emptySet(),
    /** 片段下标 → 转场时长 */
    val transitionDurationMap: Map<Int, Float> = emptyMap(),
    /** 转场面板目标片段下标 */
    val transitionTargetClipIndex: Int = -1,

    // ── 撤销 / 重做栈状态──────────────────────────────────────────────
    val canUndo: Boolean = false,
    val canRedo: Boolean = false,

    // ── 叠加层 ────────────────────────────────────────
    /** 是否显示叠加素材选择面板 */
    val showOverlayPicker: Boolean = false,
    val currentOverlayClip: YZPlayerClip? = null,
    /** 叠加片段画中画参数（归一化坐标） */
    val overlayClipCx: Float = 0.5f,
    val overlayClipCy: Float = 0.5f,
    val overlayClipW: Float,
    val overlayClipH: Float,
    /** 叠加层混合模式面板 */
    val showOverlayBlendPanel: Boolean = false,
    /** 叠加层遮罩面板 */
    val showOverlayMaskPanel: Boolean = false,
    /** 当前叠加层混合类型 */
    val overlayBlendTypeValue: Int,
    /** 当前叠加层混合透明度 */
    val overlayBlendAlpha: Float = 1.0f,
    /** 当前叠加层遮罩类型 */
    val overlayMaskTypeValue: Int,
    /** 当前叠加层遮罩是否反向 */
    val overlayMaskInverted: Boolean = false,
    /** 自定义遮罩选择框显示 */
    val showCustomMaskBorder: Boolean = false,
    /** 自定义遮罩选择框参数（归一化坐标） */
    val maskBorderCx: Float = 0.5f,
    val maskBorderCy: Float = 0.5f,
    val maskBorderScale: Float = 1f,
    val maskBorderRectW: Float,
    val maskBorderRectH: Float,
    val maskBorderGradient: Float = 0.5f,
    /** 自定义遮罩旋转角度（度） */
    val maskBorderRotation: Float = 0f,

    // ── 叠加片段速度面板 ─────────────────────────────────────────────
    /** 叠加片段速度调节面板 */
    val showOverlaySpeedPanel: Boolean = false,
    /** 叠加片段当前速度 */
    val panelOverlaySpeed: Float = 1.0f,
    /** 叠加片段进入面板时的原始速度 */
    val originalOverlaySpeed: Float = 1.0f,

    // ── 叠加片段画面调整面板 ─────────────────────────────────────────
    /** 叠加片段画面调整面板 */
    val showOverlayAdjustPanel: Boolean = false,
    /** 叠加片段画面调整：当前选中的调节项 */
    val panelOverlayAdjustType: AdjustType,
    /** 叠加片段画面调整：当前值 */
    val panelOverlayAdjustValue: Float = 0f,
    /** 叠加片段画面调整：每项值快照 */
    val panelOverlayAdjustValues: Map<AdjustType, Float> = emptyMap(),

    // ── 叠加片段倒放面板 ─────────────────────────────────────────────
    /** 叠加片段倒放面板 */
    val showOverlayReversePanel: Boolean = false,
    /** 叠加片段倒放处理中 */
    val isOverlayReversingClip: Boolean = false,
    /** 叠加片段倒放进度 */
    val overlayReverseProgress: Float = 0f,
    /** 叠加片段是否已倒放 */
    val isOverlayReversed: Boolean = false,

    // ── 预览区 ───────────
    /** 是否全屏预览 */
    val showFullscreen: Boolean = false,
    /** 预览宽高比 */
    val previewAspectRatio: Float,

    // ── 导出对话框 ──────────────────────────────────────────────────────
    val showExportDialog: Boolean = false,
    val isExporting: Boolean = false,
    val exportProgress: Float = 0f,
    val exportError: String? = null,
    val exportedFilePath: String? = null,

    // ── 水印/文字面板 ──────────────────────────────
    val panelWatermarkIndex: Int = -1,
    val panelWatermarkOpacity: Float = 1.0f,
    val panelWatermarkText: String = "VideoShow",
    val panelWatermarkIsLeft: Boolean = false,
    val panelWatermarkIsCustomFX: Boolean = false,
    /** 是否显示水印文字输入框 */
    val showWatermarkTextInput: Boolean = false,

    // ── 水印变换状态 ────────────────────────
    /** 水印中心 X */
    val panelWatermarkCx: Float = 0.5f,
    /** 水印中心 Y */
    val panelWatermarkCy: Float = 0.5f,
    /** 水印宽度 */
    val panelWatermarkW: Float = 0.25f,
    /** 水印高度 */
    val panelWatermarkH: Float = 0.1f,
    /** 水印旋转角度（度） */
    val panelWatermarkRotateDeg: Float = 0f,

    // ── 画布面板 ──────────────────────────────
    val panelCanvasTab: CanvasTab,
    val panelBgType: YZPlayClipBKType,
    val panelBgColorLong: Long,
    val panelBgBlurValue: Int = 0,
    val panelBgImageBlurValue: Int = 0,
    val panelBgImagePath: String? = null,
    val panelCanvasProportionType: YZPlayManagerProportionType,
    val canvasAspectRatio: Float,
    val videoContentHeightPx: Float = 0f,
    val videoContentWidthPx: Float = 0f,
    val timelineScrollEnabled: Boolean = true,
    /** 轻量提示文字，null 表示不显示 */
    val toastMessage: String? = null,
    /** 撤销/重做操作提示 */
    val undoRedoToastInfo: UndoRedoToastInfo? = null,

    // ── FX 特效面板 ─────────────────────────────────
    /** FX 特效列表 */
    val fxEffectItems: List<FxEffectItem> = emptyList(),
    /** 当前选中的 FX 路径，null 表示无 FX */
    val selectedFxPath: String? = null,
    /** 已添加的 FX 动画片段，null 表示未添加 */
    val hadAddFxClip: YZPlayerClip? = null,
    /** FX 面板是否显示 */
    val showFxPickerPanel: Boolean = false,

    // ── Drawing 画笔面板 ─────────────────────
    val panelDrawingPenColor: Color = Color(0xFFFF3F6C),
    val panelDrawingPenWidth: Float = 10f,
    val panelDrawingEraserWidth: Float = 10f,
    val panelDrawingIsEraser: Boolean = false,
    val panelDrawingCanBackOff: Boolean = true,
    val panelDrawingShowBrushPreview: Boolean = false,
    val panelDrawingBrushPreviewSize: Float = 10f,

    // ── Mosaic 马赛克面板 ────────────────────
    val currentMosaicClip: YZPlayerClip? = null,
    val showMosaicOverlay: Boolean = false,
    val mosaicOverlayCx: Float = 0.5f,
    val mosaicOverlayCy: Float = 0.5f,
    val mosaicOverlayW: Float,
    val mosaicOverlayH: Float,

    // ── 贴纸面板 ─────────────────────────────
    val showStickerPicker: Boolean = false,
    val stickerParentTool: VideoEditTool? = null,
    val replacingStickerClip: YZPlayerClip? = null,

    // ── 字幕输入面板 ─────────────────────────────
    /** 是否显示字幕输入框 */
    val showSubtitleInput: Boolean = false,

    val editingSubtitleClip: YZPlayerClip? = null,
    val subtitleInputMode: SubtitleInputMode,

    // ── 贴纸编辑 ─
    val currentStickerClip: YZPlayerClip? = null,

    // ── 贴纸变换及文字参数（供预览 overlay 使用） ─────────
    val stickerClipType: StickerBorderType? = null,
    val stickerClipCx: Float = 0.5f,
    val stickerClipCy: Float = 0.5f,
    val stickerClipW: Float,
    val stickerClipH: Float,
    val stickerClipRot: Float = 0f,
    val stickerClipText: String = "",
    val stickerClipTextColor: Int,
    val stickerClipTextAlpha: Float = 255f,
    val stickerClipTextBorderColor: Int,
    val stickerClipTextBorderWidth: Float = 0f,
    /** 贴纸文字高度（归一化坐标） */
    val stickerClipTextNormHeight: Float = 0.12f,

    // ── 字幕/贴纸编辑面板底部操作栏状态 ─
    val subtitleBottomSetState: BottomSetState,
    val showTextColorPanel: Boolean = false,
    val showTextAlphaPanel: Boolean = false,
    val showTextBorderPanel: Boolean = false,
    val showTextSpeedPanel: Boolean = false,
    /** 仅贴纸文本：运动速度 */
    val stickerClipMotionSpeed: Float = 1f,

    // ── 字幕选择面板 ─
    val showSubtitlePickerPanel: Boolean = false,
    /** 是否从字幕选择面板进入编辑 */
    val subtitleEditingFromPicker: Boolean = false,
    val selectedSubtitleFontId: Int? = null,
    /** 字幕字号调整时递增 */
    val subtitleSizeRevision: Int = 0,
    val subtitleEffectItems: List<TextEffectItem> = emptyList(),
    val selectedSubtitleEffectId: Int? = null,

    // ── 字幕动画面板 ─
    /** 入场预设 ID；null=未应用 */
    val subtitleAnimationInId: Int? = null,
    /** 出场预设 ID；null=未应用 */
    val subtitleAnimationOutId: Int? = null,
    /** 循环预设 ID；null=未应用 */
    val subtitleAnimationLoopId: Int? = null,
    /** 入场动画持续时间（秒） */
    val subtitleAnimationInDuration: Float = 0.5f,
    /** 出场动画持续时间（秒） */
    val subtitleAnimationOutDuration: Float = 0.5f,
    /** 循环动画持续时间（秒） */
    val subtitleAnimationLoopDuration: Float = 2.0f,
    /** 字幕当前片段总时长（秒） */
    val subtitleClipDuration: Float = 3.0f,

    // ── 滚动字幕参数 ────────────────────────────────────────────────────────
    /** 滚动字幕速度 */
    val scrollSubtitleSpeed: Float = 5f,
    /** 滚动字幕方向 */
    val scrollSubtitleDirection: EditTextScrollDirection,

    // ── 片段级底部操作栏 ──
    /** 当前选中的片段操作类型 */
    val activeClipBottomSetType: BottomSetType,

    // ── 素材编辑态 ────────────────────────────────
    /** 是否显示素材调整面板 */
    val showMaterialAdjust: Boolean = false,
    /** 是否调整起点 */
    val materialAdjustIsStart: Boolean = false,
    /** 是否使用当前时间作为起止点 */
    val materialAdjustCurrentTimeEnabled: Boolean = false,
    /** 当前编辑的音乐片段 */
    val currentMusicClip: YZPlayerClip? = null,

    // ── 音乐编辑态底部操作栏状态 ─────────
    val musicBottomSetType: BottomSetType? = null,
    val musicBottomSetState: BottomSetState,

    // ── 图片时长面板 ──────────────────────────────────
    val panelDuration: Float = 0f,
    val originDuration: Float = 0f,
    val durationApplyToAll: Boolean = false,

    // ── 图片/视频缩放 ─────────────────────────
    val picZoomEnabled: Boolean = false,

    // ── 排序面板 ──────────────────────────────
    val showSortingPanel: Boolean = false,

    // ── 片段动画面板 ─────────────────────────────────
    val imageAnimationType: ImageAnimationType,

    // ── 封面面板 ────────────────────────────────────────
    val customCoverPath: String? = null,

    // ── 添加片段面板 ──────────────────────────────
    val showAddMediaClipPanel: Boolean = false
)
