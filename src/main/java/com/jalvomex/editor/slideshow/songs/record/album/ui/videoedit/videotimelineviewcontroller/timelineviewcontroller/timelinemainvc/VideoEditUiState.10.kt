package com.jalvomex.editor.slideshow.songs.record.album.ui.videoedit.videotimelineviewcontroller.timelineviewcontroller.timelinemainvc

import androidx.compose.ui.graphics.Color

import com.jalvomex.editor.slideshow.songs.record.album.ui.videoedit.videoeditmusic.TrimMusicData
import com.jalvomex.editor.slideshow.songs.record.album.ui.videoedit.videotimelineviewcontroller.timelineviewcontroller.timelineview.bottomsetview.BottomSetType
import com.jalvomex.editor.slideshow.songs.record.album.ui.videoedit.videotimelineviewcontroller.timelineviewcontroller.timelineview.videoeditfortimelineotherview.TimelineClipModel
import com.obsavel.libvideoeditorunity.YZPlayClipBKType
import com.obsavel.libvideoeditorunity.YZPlayManagerProportionType
import com.obsavel.libvideoeditorunity.YZPlayerClip

data class VideoEditUiState(
    /** YZ SDK 是否初始化完成 */
    val isSdkReady: Boolean = false,
    /** 播放器是否正在播放 */
    val isPlaying: Boolean = false,
    /** 播放进度 0f ~ 1f */
    val playerProgress: Float = 0f,
    /** 当前播放时间（秒，SDK 返回单位） */
    val currentTimeSec: Float = 0f,
    /** 总时长（秒，SDK 返回单位） */
    val totalDurationSec: Float = 0f,
    /** 当前时间字符串 */
    val currentTimeStr: String = "00:00:00",
    /** 总时长字符串 */
    val totalTimeStr: String = "00:00:00",
    // -- 工具面板状态 --
    /** 当前激活的工具 */
    val activeTool: VideoEditTool? = null,
    /** 当前子功能Tab状态 */
    val activeClipTool: VideoEditClipTool? = null,
    /** 速度面板是否正在退出动画中（控制退出动画完成后清空数据） */
    val speedPanelAnimateExit: Boolean = false,
    /** 变速面板是否切换到可调节速度详情模式 */
    val showAdjustSpeedDetail: Boolean = false,
    /** 预览主素材开关面板 */
    val isPreviewMaterial: Boolean = true,
    /** 底部素材配置当前处理片段（用于速度/音量/修剪等参数读取） */
    val selectedClip: YZPlayerClip? = null,
    // -- Clip 列表 --
    /** 轨道片段列表 */
    val clipList: List<YZPlayerClip> = emptyList(),
    /** 多音频行列表（UI 独立于 SDK 管理，播放时仅主音频参与合成） */
    val musicRows: List<List<YZPlayerClip>> = emptyList(),
    // -- 贴纸轨道 --
    /** clipGroup=1 的非音乐片段，多行顺序排列 */
    val stickerTracks: List<List<TimelineClipModel>> = emptyList(),
    // -- 配音录制 --
    /** 是否正在录制配音 */
    val isDubRecording: Boolean = false,
    /** 配音录制起始时间（秒），用于放置配音片段 */
    val dubRecordingStartSec: Float = 0f,
    // -- 用户面板调整值 --
    /** 当前面板调整的速度 */
    val panelSpeed: Float = 1f,
    /** 当前面板调整的音量 */
    val panelVolume: Float = 1f,
    /** 当前面板调整的修剪入点（毫秒） */
    val panelTrimIn: Float = 0f,
    /** 当前面板调整的修剪出点（毫秒） */
    val panelTrimOut: Float = 0f,
    /** 当前面板显示的片段时长（毫秒） */
    val panelClipDuration: Float = 0f,
    /** 当前面板绑定素材的原始音频是否开启 */
    val panelAudioEnabled: Boolean = true,
    /** 原始音面板状态（一级面板：Icon spectrum） */
    val isOriginalSoundOn: Boolean = false,
    val isOriginalSoundVolumeSelected: Boolean = false,
    /** 正在替换音乐中（供 ToolsPanelState.BottomSetMusic 使用） */
    val isReplacingMusic: Boolean = false,
    /** 修剪音乐面板（二级面板：从 musicQuickSet 点击 Icon_scissors） */
    val showTrimMusicOverlay: Boolean = false,
    val trimMusicData: TrimMusicData? = null,
    // -- 原始倒放功能 --
    /** 当前素材是否已倒放 */
    val panelIsReversed: Boolean = false,
    /** 是否正在倒放处理中 */
    val isReversingClip: Boolean = false,
    /** 倒放进度 0-100 */
    val reverseProgress: Float = 0f,
    // -- 制作类面板（不走统一底部栏） --
    /** 音乐淡入开关 */
    val panelFadeIn: Boolean = true,
    /** 音乐淡出开关 */
    val panelFadeOut: Boolean = true,
    /** 当前调整类型 */
    val panelAdjustType: AdjustType = AdjustType.BRIGHTNESS,
    /** 当前调整值 -100 ~ 100 */
    val panelAdjustValue: Float = 0f,
    /** 所有调整参数的当前值（默认 0，用户改后触发预览渲染） */
    val panelAdjustValues: Map<AdjustType, Float> = emptyMap(),
    /** 调节应用于全部 */
    val panelAdjustApplyToAll: Boolean = false,
    /** 当前选中片段进入调整面板前的原始 values（退出恢复用）*/
    val adjustOriginalValues: List<Map<AdjustType, Float>> = emptyList(),
    /** 片段选中时已有的转场效果路径集合 e.g. ["#none#", "fade_in"] */
    val currentTransitionPath: String? = null,
    val transitionIndexSet: Set<Int> = setOf(-1),
    /** 转场时长缓存：key=clipIndex, value=转场时长(ms) */
    val transitionDurationMap: Map<Int, Float> = emptyMap(),
    /** 当前转场面板绑定的目标片段索引（前一个片段），-1 表示无效 */
    val transitionTargetClipIndex: Int = -1,
    val canUndo: Boolean = false,
    val canRedo: Boolean = false,
    // -- Overlay (画中画) --
    /** 当前 overlay Clip */
    val showOverlayPicker: Boolean = false,
    val currentOverlayClip: YZPlayerClip? = null,
    val overlayClipCx: Float = 0f, val overlayClipCy: Float = 0f,
    val overlayClipW: Float = 0f, val overlayClipH: Float = 0f,
    /** 混合/蒙版面板状态 */
    val showOverlayBlendPanel: Boolean = false,
    val showOverlayMaskPanel: Boolean = false,
    val overlayBlendTypeValue: Int = ClipBlendMode.BLEND_MODE_NORMAL,
    val overlayBlendAlpha: Float = 10f,
    val overlayMaskTypeValue: Int = ClipMaskMode.MASK_MODE_NONE,
    val overlayMaskInverted: Boolean = false,
    /** 自定义蒙版边框状态 */
    val showCustomMaskBorder: Boolean = false,
    /** 蒙版边框编辑状态（Normalized 0~1，含 rotationDeg 弧度） */
    val maskBorderCx: Float = 0f, val maskBorderCy: Float = 0f,
    val maskBorderScale: Float = 1f, val maskBorderRectW: Float = 0.5f,
    val maskBorderRectH: Float = 0.5f, val maskBorderGradient: Float = 0f,
    val maskBorderRotation: Float = 0f,
    /** Overlay 速度面板状态 */
    val showOverlaySpeedPanel: Boolean = false,
    val panelOverlaySpeed: Float = 1f,
    /** 进入 Overlay 速度面板时的原始值（退出时恢复用） */
    val originalOverlaySpeed: Float = 1f,
    /** Overlay 调节面板状态 */
    val showOverlayAdjustPanel: Boolean = false,
    val panelOverlayAdjustType: AdjustType = AdjustType.BRIGHTNESS,
    val panelOverlayAdjustValue: Float = 0f,
    val panelOverlayAdjustValues: Map<AdjustType, Float> = emptyMap(),
    /** Overlay 倒放面板状态 */
    val showOverlayReversePanel: Boolean = false,
    val isOverlayReversingClip: Boolean = false,
    val overlayReverseProgress: Float = 0f,
    val isOverlayReversed: Boolean = false,
    // -- 全屏预览（隐藏 Top/Bottom UI，仅保留播放控制） --
    val showFullscreen: Boolean = false,
    /** 预览区域宽高比（1:1 / 16:9 / 9:16 / 4:3 / 3:4），默认 16/9 */
    val previewAspectRatio: Float = 16f / 9f,
    // -- 导出 --
    val showExportDialog: Boolean = false,
    val isExporting: Boolean = false,
    val exportProgress: Float = 0f,
    val exportError: String? = null,
    val exportedFilePath: String? = null,
    /** 水印面板编辑状态 */
    val panelWatermarkIndex: Int = ClipWaterMarkLogo.LOGO_NONE,
    val panelWatermarkOpacity: Float = 0.8f,
    val panelWatermarkText: String = "sample.example",
    val panelWatermarkIsLeft: Boolean = true,
    val panelWatermarkIsCustomFX: Boolean = false,
    /** Watermark string 文字输入子面板锁 */
    val showWatermarkTextInput: Boolean = false,
    val panelWatermarkCx: Float = 0.85f,
    val panelWatermarkCy: Float = 0.88f,
    val panelWatermarkW: Float = 0.2f,
    val panelWatermarkH: Float = 0.15f,
    /** 水印当前旋转角度（度） */
    val panelWatermarkRotateDeg: Float = 0f,
    /** 画布Tab：比例 / 背景 */
    val panelCanvasTab: CanvasTab = CanvasTab.PROPORTION,
    /** 背景类型：无 / 模糊 / 纯色 / 图片 */
    val panelBgType: YZPlayClipBKType = YZPlayClipBKType.NONE,
    /** 当前背景色（ARGB，0xFFRRGGBB 格式）*/
    val panelBgColorLong: Long = 0xFF000000L,
    /** 模糊程度 0~100（FxUIType.IMAGE_SLIDERS 控制）*/
    val panelBgBlurValue: Int = 0,
    /** 背景图模糊程度 0~100（FxUIType.IMAGE_SLIDERS 控制） */
    val panelBgImageBlurValue: Int = 0,
    /** 用户选取的背景图 assets/ 相对路径，空串=使用 bgclips.json 第一张 */
    val panelBgImagePath: String = "",
    /** 画布比例类型 */
    val panelCanvasProportionType: YZPlayManagerProportionType = YZPlayManagerProportionType.RATIO_RAW,
    // -- 画布比例：veTimeLineView 实际尺寸推算（在组合层计算，覆盖上面的默认值） --
    /** 宽高比（width/height）*/
    val canvasAspectRatio: Float = 16f / 9f,
    /** 等比缩放后视频区域实际高度（px）*/
    val videoContentHeightPx: Float = 0f,
    /** 等比缩放后视频区域实际宽度（px）*/
    val videoContentWidthPx: Float = 0f,
    // -- 时间轴滚动状态（供触屏屏蔽使用）--
    /** 播放时自由滚动模式已触发：true=翻页期间屏蔽触摸，false=正常跟随播放头 */
    val timelineScrollEnabled: Boolean = false,
    // -- Toast --
    /** 顶部居中 Toast，null=隐藏 */
    val toastMessage: String? = null,
    // -- Undo/Redo 操作对比 Toast --
    /** Undo/Redo 操作对比信息，null=不显示对比 Toast */
    val undoRedoToastInfo: UndoRedoToastInfo? = null,
    /** 特效列表 */
    val fxEffectItems: List<FxEffectItem> = emptyList(),
    /** 当前选中的特效路径 */
    val selectedFxPath: String? = null,
    /** 已添加的特效片段，null=未添加，非 null=实时预览用 */
    val hadAddFxClip: YZPlayerClip? = null,
    /** 素材选择面板是否切换到 Fx 模式 */
    val showFxPickerPanel: Boolean = false,
    /** 手绘当前笔色，默认透明 */
    val panelDrawingPenColor: Color = Color.Transparent,
    /** 手绘笔刷宽度（显示值/10） */
    val panelDrawingPenWidth: Float = 11f,
    /** 手绘橡皮擦宽度（显示值/10） */
    val panelDrawingEraserWidth: Float = 10f,
    /** 是否正使用橡皮擦 */
    val panelDrawingIsEraser: Boolean = false,
    /** 手绘撤销是否可用 */
    val panelDrawingCanBackOff: Boolean = false,
    /** 笔刷预览指示器是否显示 */
    val panelDrawingShowBrushPreview: Boolean = false,
    /** 笔刷预览大小（dp） */
    val panelDrawingBrushPreviewSize: Float = 50f,
    /** 当前正在编辑的马赛克片段 */
    val currentMosaicClip: YZPlayerClip? = null,
    val showMosaicOverlay: Boolean = false,
    val mosaicOverlayCx: Float = 0f,
    val mosaicOverlayCy: Float = 0f,
    val mosaicOverlayW: Float = 0f,
    val mosaicOverlayH: Float = 0f,
    val showStickerPicker: Boolean = false,
    val stickerParentTool: VideoEditTool? = null,
    val replacingStickerClip: YZPlayerClip? = null,
    /** 字幕输入面板可见性 */
    /** 当前正在编辑的字幕片段（E 类 Clip，透传给下游预览 composable） */
    /** 当前字幕输入面板模式（NewSubtitle：普通字幕，ScrollText：滚动字幕） */
    val showSubtitleInput: Boolean = false,
    val editingSubtitleClip: YZPlayerClip? = null,
    val subtitleInputMode: SubtitleInputMode = SubtitleInputMode.NewSubtitle,
    /** 当前选中的贴纸 Clip（D 类），透传给 StickerAdjustOverlay */
    /** 贴纸边框类型（StickerBorderType） */
    /** 当前贴纸 Clip 的位置快照（拖拽时刷新） */
    /** 当前贴纸 Clip 的文本内容（T 类用） */
    /** 当前贴纸 Clip 的文字颜色（AARRGGBB） */
    /** 当前贴纸 Clip 的透明度（0~1） */
    /** 当前贴纸 Clip 的描边颜色（AARRGGBB） */
    /** 当前贴纸 Clip 的描边宽度（0~1） */
    val currentStickerClip: YZPlayerClip? = null,
    val stickerClipType: StickerBorderType = StickerBorderType.STICKER,
    val stickerClipCx: Float = 0f, val stickerClipCy: Float = 0f,
    val stickerClipW: Float = 0f, val stickerClipH: Float = 0f,
    val stickerClipRot: Float = 0f,
    val stickerClipText: String = "",
    val stickerClipTextColor: Int = 0xFFFFFFFF.toInt(),
    val stickerClipTextAlpha: Float = 1f,
    val stickerClipTextBorderColor: Int = 0xFF000000.toInt(),
    val stickerClipTextBorderWidth: Float = 0f,
    /** T 类贴纸 clip 最后一次处理/锁定时的归一化高度，用于检测 Y 缩放方向 */
    val stickerClipTextNormHeight: Float = 0f,
    /** 字幕 BottomSet 当前视图状态 */
    val subtitleBottomSetState: BottomSetState = BottomSetState.BottomSetMain,
    /** 文字调节子面板（复用原始 subFx parentId，在 BottomSetType.Text 视图内跳转） */
    val showTextColorPanel: Boolean = false,
    val showTextAlphaPanel: Boolean = false,
    /** 描边子面板 */
    val showTextBorderPanel: Boolean = false,
    val showTextSpeedPanel: Boolean = false,
    /** 当前字幕片段的动画播放速度 */
    val stickerClipMotionSpeed: Float = 1f,
    val showSubtitlePickerPanel: Boolean = false,
    /** 从底部选取面板选择字幕后为 true，首次回车走 insertSubtitleToPlayer 而非 updateSubtitleText */
    val subtitleEditingFromPicker: Boolean = false,
    val selectedSubtitleFontId: Int? = null,
    /** 字幕大小增量修订版本号：每次 + / - 按钮点击递增 */
    val subtitleSizeRevision: Int = 0,
    /** 字幕动画属性面板状态 */
    val subtitleEffectItems: List<TextEffectItem> = emptyList(),
    val selectedSubtitleEffectId: Int? = null,
    val subtitleAnimationInId: Int? = null,
    val subtitleAnimationOutId: Int? = null,
    val subtitleAnimationLoopId: Int? = null,
    val subtitleAnimationInDuration: Float = 0f,
    val subtitleAnimationOutDuration: Float = 0f,
    val subtitleAnimationLoopDuration: Float = 1f,
    val subtitleClipDuration: Float = 0.5f,
    /** 滚动字幕外观速度（仅 UI 临时状态，range 178~1856，默认 1016） */
    val scrollSubtitleSpeed: Float = 1016f,
    /** 滚动方向临时状态，下次绘制 Clip 时持久化 */
    val scrollSubtitleDirection: EditTextScrollDirection = EditTextScrollDirection.LEFT,
    /** 当前在 Main 视图中点击的 Filter 调节项（IMAGE / VIDEO），BottomSet 切换至 Filter 视图时生效 */
    val activeClipBottomSetType: BottomSetType? = null,
    /** 素材调整面板 */
    val showMaterialAdjust: Boolean = false,
    val materialAdjustIsStart: Boolean = true,
    val materialAdjustCurrentTimeEnabled: Boolean = false,
    val currentMusicClip: YZPlayerClip? = null,
    val musicBottomSetType: BottomSetType? = null,
    val musicBottomSetState: BottomSetState = BottomSetState.BottomSetMain,
    /** 当前素材时长（图片 duration 设置用，SDK 创建时同步修改底层 duration_） */
    val panelDuration: Float = 750F,
    /** 素材原始时长 */
    val originDuration: Float = 750F,
    /** 所有相同类型素材是否同步修改 duration（应用于全部） */
    val durationApplyToAll: Boolean = false,
    /** 图片 Ken Burns 效果状态（UI 层临时状态，确定时写入 clip） */
    val picZoomEnabled: Boolean = false,
    /** 是否显示排序面板（FxUIType.SORT_CLIP 全屏面板） */
    val showSortingPanel: Boolean = false,
    /** 图片动画类型（包含 ANIMATION / KEN_BURNS / MOSAIC） */
    val imageAnimationType: ImageAnimationType = ImageAnimationType.ANIMATION,
    /** 自定义封面图片路径（gallery 选取后设置） */
    val customCoverPath: String? = null,
    /** 是否显示添加素材片段面板（Add Segment，全屏媒体选择器） */
    val showAddMediaClipPanel: Boolean = false,
) {
}
