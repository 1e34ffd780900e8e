package com.jalvomex.editor.slideshow.songs.record.album.ui.videoedit.videotimelineviewcontroller.timelineviewcontroller.timelinemainvc

import androidx.compose.ui.graphics.Color
import com.jalvomex.editor.slideshow.songs.record.album.ui.videoedit.videoeditmusic.TrimMusicData
import com.jalvomex.editor.slideshow.songs.record.album.ui.videoedit.videotimelineviewcontroller.timelineviewcontroller.timelineview.bottomsetview.BottomSetState
import com.jalvomex.editor.slideshow.songs.record.album.ui.videoedit.videotimelineviewcontroller.timelineviewcontroller.timelineview.bottomsetview.BottomSetType
import com.jalvomex.editor.slideshow.songs.record.album.ui.videoedit.videotimelineviewcontroller.timelineviewcontroller.timelineview.bottomsetview.EditTextScrollDirection
import com.jalvomex.editor.slideshow.songs.record.album.ui.videoedit.videotimelineviewcontroller.timelineviewcontroller.timelineview.edittext.TextEffectItem
import com.jalvomex.editor.slideshow.songs.record.album.ui.videoedit.videotimelineviewcontroller.timelineviewcontroller.timelineview.sticker.StickerBorderType
import com.jalvomex.editor.slideshow.songs.record.album.ui.videoedit.videotimelineviewcontroller.timelineviewcontroller.timelineview.videoeditfortimelineotherview.TimelineClipModel
import com.obsavel.libvideoeditorunity.YZPlayManagerProportionType
import com.obsavel.libvideoeditorunity.YZPlayerClip

/**
 * Holds the whole editor screen state as one immutable value, so every change goes through copy()
 * and readers never see half of an update.
 */
data class VideoEditUiState(
    //  SDK 準備狀態
    val isSdkReady: Boolean = false,
    //  播放狀態
    val isPlaying: Boolean = false,
    //  播放進度
    val playerProgress: Float = 0f,
    //  已播放時間（秒）
    val currentTimeSec: Float = 0f,
    //  總時長（秒）
    val totalDurationSec: Float = 0f,
    //  已播放時間文字（mm:ss）
    val currentTimeStr: String = "00:00",
    //  總時長文字（mm:ss）
    val totalTimeStr: String = "00:00",

    //  使用中的主工具（null=無）
    val activeTool: VideoEditTool? = null,

    //  面板狀態
    //  Speed 面板退場動畫
    val speedPanelAnimateExit: Boolean = false,
    //  Adjust Speed 詳細設定面板可見
    val showAdjustSpeedDetail: Boolean = false,
    //  Material 預覽中
    val isPreviewMaterial: Boolean = false,
    //  目前選取的片段（null=未選取）
    val selectedClip: YZPlayerClip? = null,

    //  片段列表
    val clipList: List<YZPlayerClip> = emptyList(),
    //  音軌列表（多行時間軸）
    val musicRows: List<List<YZPlayerClip>> = emptyList(),
    //  Sticker tracks（圖貼+字貼）
    val stickerTracks: List<List<TimelineClipModel>> = emptyList(),
    //  追加配音錄音中
    val isDubRecording: Boolean = false,
    //  錄音開始時的播放頭時間（秒）
    val dubRecordingStartSec: Float = 0f,

    //  播放速度 Clip 面板值（1.0 = 原速）
    val panelSpeed: Float = 1f,
    //  音量 Clip 面板值
    val panelVolume: Float = 1f,
    //  Cut Clip 面板 trimIn 秒數
    val panelTrimIn: Float = 0f,
    //  Cut Clip 面板 trimOut 秒數
    val panelTrimOut: Float = 1f,
    //  Cut Clip 面板原始片段時長（秒）
    val panelClipDuration: Float = 0f,
    //  音訊開關面板值
    val panelAudioEnabled: Boolean = true,
    //  原始影片音效是否開啟
    val isOriginalSoundOn: Boolean = false,
    //  原始音效音量調整是否選取
    val isOriginalSoundVolumeSelected: Boolean = false,
    //  是否正在替換音樂
    val isReplacingMusic: Boolean = false,
    //  主畫面音訊裁剪覆蓋層是否可見
    val showTrimMusicOverlay: Boolean = false,
    //  主畫面音訊裁剪資料
    val trimMusicData: TrimMusicData? = null,

    //  倒轉面板狀態
    val panelIsReversed: Boolean = false,
    //  Clip 倒轉處理中
    val isReversingClip: Boolean = false,
    //  Clip 倒轉進度
    val reverseProgress: Float = 0f,
    //  淡入狀態：false=OFF / true=ON
    val panelFadeIn: Boolean = false,
    //  淡出狀態：false=OFF / true=ON
    val panelFadeOut: Boolean = false,
    //  目前選取的 adjust 類型
    val panelAdjustType: AdjustType? = null,
    //  目前選取 adjust 類型的值
    val panelAdjustValue: Float = 0f,
    //  各調整類型的值快取
    val panelAdjustValues: Map<AdjustType, Float> = emptyMap(),
    //  Adjust 面板 toggle 狀態：false=只套用當前片段，true=套用到全部片段
    val panelAdjustApplyToAll: Boolean = false,
    //  進入 adjust 時所有片段的原始值快照（per-clip per-type）
    val adjustOriginalValues: List<Map<AdjustType, Float>> = emptyList(),

    //  Transition
    val currentTransitionPath: String = "",
    val transitionIndexSet: Set<Int> = emptySet(),
    val transitionDurationMap: Map<Int, Float> = emptyMap(),
    val transitionTargetClipIndex: Int = -1,

    //  Undo / Redo 是否可用
    val canUndo: Boolean = false,
    val canRedo: Boolean = false,

    //  Overlay
    val showOverlayPicker: Boolean = false,
    val currentOverlayClip: YZPlayerClip? = null,
    val overlayClipCx: Float = 0f,
    val overlayClipCy: Float = 0f,
    val overlayClipW: Float = 0f,
    val overlayClipH: Float = 0f,
    val showOverlayBlendPanel: Boolean = false,
    val showOverlayMaskPanel: Boolean = false,
    val overlayBlendTypeValue: Int = 0,
    val overlayBlendAlpha: Float = 1f,
    val overlayMaskTypeValue: Int = 0,
    val overlayMaskInverted: Boolean = false,

    //  自訂遮罩邊框
    val showCustomMaskBorder: Boolean = false,
    val maskBorderCx: Float = 0f,
    val maskBorderCy: Float = 0f,
    val maskBorderScale: Float = 1f,
    val maskBorderRectW: Float = 0f,
    val maskBorderRectH: Float = 0f,
    val maskBorderGradient: Float = 0f,
    val maskBorderRotation: Float = 0f,

    //  Overlay 速度 / 調整 / 倒轉面板
    val showOverlaySpeedPanel: Boolean = false,
    val panelOverlaySpeed: Float = 1f,
    val originalOverlaySpeed: Float = 1f,
    val showOverlayAdjustPanel: Boolean = false,
    val panelOverlayAdjustType: AdjustType? = null,
    val panelOverlayAdjustValue: Float = 0f,
    val panelOverlayAdjustValues: Map<AdjustType, Float> = emptyMap(),
    val showOverlayReversePanel: Boolean = false,
    val isOverlayReversingClip: Boolean = false,
    val overlayReverseProgress: Float = 0f,
    val isOverlayReversed: Boolean = false,

    //  全螢幕預覽
    val showFullscreen: Boolean = false,
    val previewAspectRatio: Float = 9f / 16f,

    //  匯出
    val showExportDialog: Boolean = false,
    val isExporting: Boolean = false,
    val exportProgress: Float = 0f,
    val exportError: String? = null,

    //  背景色 / 背景圖 / 顏色選取面板
    //  目前套用的背景圖片路徑（空 = 無）
    val panelBgImagePath: String = "",
    //  目前選取的裁切比例
    val panelCanvasProportionType: YZPlayManagerProportionType = YZPlayManagerProportionType.PROPORTION_RATIO_9_16,
    //  裁切板目前比例（寬/長），初始 9/16
    val canvasAspectRatio: Float = 9f / 16f,
    //  影片內容區高度（px）
    val videoContentHeightPx: Float = 0f,
    //  影片內容區寬度（px），同 videoContentHeightPx
    val videoContentWidthPx: Float = 0f,
    //  時間軸可否滑動
    val timelineScrollEnabled: Boolean = false,
    //  共用 toast 訊息：空字串=不顯示，有值=顯示
    val toastMessage: String = "",
    //  Undo/Redo 操作資訊（可為 null）
    val undoRedoToastInfo: UndoRedoToastInfo? = null,
    //  主畫效果面板（FX）
    //  FX 效果清單
    val fxEffectItems: List<FxEffectItem> = emptyList(),
    //  目前選取的 FX effect path（空字串 = 未選取）
    val selectedFxPath: String = "",
    //  剛加入的 FX clip（null=無）
    val hadAddFxClip: YZPlayerClip? = null,
    //  FX 選取面板是否顯示
    val showFxPickerPanel: Boolean = false,

    //  繪畫面板（Pen）
    //  繪畫筆顏色（預設黑色）
    val panelDrawingPenColor: Color = Color.Black,
    //  筆刷寬度
    val panelDrawingPenWidth: Float = 0f,
    //  橡皮擦寬度
    val panelDrawingEraserWidth: Float = 0f,
    //  是否使用橡皮擦
    val panelDrawingIsEraser: Boolean = false,
    //  是否可返回上一步
    val panelDrawingCanBackOff: Boolean = false,
    //  筆刷尺寸 preview 是否顯示
    val panelDrawingShowBrushPreview: Boolean = false,
    //  筆刷尺寸 preview 大小
    val panelDrawingBrushPreviewSize: Float = 0f,

    //  Mosaic（馬賽克）
    //  目前要編輯的馬賽克片段（null=未選取）
    val currentMosaicClip: YZPlayerClip? = null,
    //  馬賽克操作覆蓋層是否顯示
    val showMosaicOverlay: Boolean = false,
    //  overlay rect 中心 X
    val mosaicOverlayCx: Float = 0f,
    //  overlay rect 中心 Y
    val mosaicOverlayCy: Float = 0f,
    //  overlay rect 寬度
    val mosaicOverlayW: Float = 0f,
    //  overlay rect 高度
    val mosaicOverlayH: Float = 0f,

    //  Sticker / Subtitle picker
    //  sticker picker bottom sheet 顯示旗標
    val showStickerPicker: Boolean = false,
    //  sticker picker 開啟時記錄的 parent tool
    val stickerParentTool: VideoEditTool? = null,
    //  調換貼圖模式：非 null 表示替換此 clip
    val replacingStickerClip: YZPlayerClip? = null,
    //  字幕輸入覆蓋層顯示旗標
    val showSubtitleInput: Boolean = false,
    //  編輯已存在 subtitle clip 時（null = 新增模式）
    val editingSubtitleClip: YZPlayerClip? = null,
    //  輸入模式
    val subtitleInputMode: SubtitleInputMode = SubtitleInputMode.NORMAL,
    //  目前選中的圖貼 clip，null=未選取。
    val currentStickerClip: YZPlayerClip? = null,
    //  目前選中 sticker clip 的邊框類型
    val stickerClipType: StickerBorderType? = null,
    //  圖貼中心 X
    val stickerClipCx: Float = 0f,
    //  圖貼中心 Y
    val stickerClipCy: Float = 0f,
    //  圖貼寬度
    val stickerClipW: Float = 0f,
    //  圖貼高度
    val stickerClipH: Float = 0f,
    //  圖貼旋轉角度
    val stickerClipRot: Float = 0f,
    //  字貼文字內容（空 = 非字貼或尚無文字）
    val stickerClipText: String = "",
    //  字貼 ARGB 顏色 Int
    val stickerClipTextColor: Int = 0xFF_FFFFFF.toInt(),
    //  字貼 alpha 0~1
    val stickerClipTextAlpha: Float = 1f,
    //  字貼邊框顏色 ARGB Int
    val stickerClipTextBorderColor: Int = 0,
    //  字貼邊框寬度
    val stickerClipTextBorderWidth: Float = 0f,
    //  字貼正規化文字高度
    val stickerClipTextNormHeight: Float = 0.2f,
    //  字貼/字幕通用 BottomSet 狀態
    val subtitleBottomSetState: BottomSetState = BottomSetState(),
    //  字貼文字顏色 L3 面板顯示旗標
    val showTextColorPanel: Boolean = false,
    //  字貼透明度 L3 面板顯示旗標
    val showTextAlphaPanel: Boolean = false,
    //  字貼邊框 L3 面板顯示旗標
    val showTextBorderPanel: Boolean = false,
    //  Sticker 移動速度 L3 panel 顯示旗標。
    val showTextSpeedPanel: Boolean = false,
    //  Sticker 移動速度值
    val stickerClipMotionSpeed: Float = 1f,
    //  Subtitle picker bottom sheet 顯示旗標
    val showSubtitlePickerPanel: Boolean = false,
    //  true=從 picker 進入編輯, false=新增模式
    val subtitleEditingFromPicker: Boolean = false,
    //  目前選擇的字幕字型 ID（null=尚未選取）
    val selectedSubtitleFontId: Int? = null,
    //  字幕尺寸變更版本號
    val subtitleSizeRevision: Int = 0,
    //  字幕效果清單
    val subtitleEffectItems: List<TextEffectItem> = emptyList(),
    //  目前選擇的字幕效果 ID（null=尚未選取）
    val selectedSubtitleEffectId: Int? = null,
    //  Animation In 選中 ID（null=無）
    val subtitleAnimationInId: Int? = null,
    //  Animation Out 選中 ID（null=無）
    val subtitleAnimationOutId: Int? = null,
    //  Animation Loop 選中 ID（null=無）
    val subtitleAnimationLoopId: Int? = null,
    //  Animation In 時長（秒）
    val subtitleAnimationInDuration: Float = 1.0f,
    //  Animation Out 時長（秒）
    val subtitleAnimationOutDuration: Float = 1.0f,
    //  Animation Loop 時長（秒）
    val subtitleAnimationLoopDuration: Float = 1.0f,
    //  當前選中字幕 clip 的時間長度（秒）
    val subtitleClipDuration: Float = 1.0f,
    //  滾動字幕速度
    val scrollSubtitleSpeed: Float = 0.05f,
    //  滾動字幕方向
    val scrollSubtitleDirection: EditTextScrollDirection = EditTextScrollDirection.LANDSCAPE,

    //  目前片段 BottomSet 類型
    val activeClipBottomSetType: BottomSetType? = null,

    //MaterialAdjust
    //  MaterialAdjust 面板可見
    val showMaterialAdjust: Boolean = false,
    //  MaterialAdjust 調整起點或終點
    val materialAdjustIsStart: Boolean = true,
    //  MaterialAdjust 顯示當前時間
    val materialAdjustCurrentTimeEnabled: Boolean = false,

    //Music Clip 編輯
    //  目前操作的 Music Clip
    val currentMusicClip: YZPlayerClip? = null,
    //  Music Clip BottomSet 類型
    val musicBottomSetType: BottomSetType? = null,
    //  Music Clip BottomSet 狀態
    val musicBottomSetState: BottomSetState = BottomSetState(),

    //  片段時長面板
    val panelDuration: Float = 0f,
    val originDuration: Float = 0f,
    val durationApplyToAll: Boolean = false,
    //  圖片縮放動畫開關
    val picZoomEnabled: Boolean = false,
    //  排序面板是否顯示
    val showSortingPanel: Boolean = false,
    //  圖片動畫類型
    val imageAnimationType: ImageAnimationType? = null,
    //  自訂封面路徑
    val customCoverPath: String = "",
    //  新增媒體片段面板是否顯示
    val showAddMediaClipPanel: Boolean = false,
)
