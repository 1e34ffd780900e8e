package com.jalvomex.editor.slideshow.songs.record.album.ui.videoedit.videotimelineviewcontroller.timelineviewcontroller.timelinemainvc

import com.jalvomex.editor.slideshow.songs.record.album.ui.videoedit.videotimelineviewcontroller.timelineviewcontroller.timelineview.edittext.TextEffectItem
import com.jalvomex.editor.slideshow.songs.record.album.ui.videoedit.videotimelineviewcontroller.timelineviewcontroller.timelineview.videoeditfortimelineotherview.TimelineClipModel
import com.obsavel.libvideoeditorunity.YZPlayClipBKType
import com.obsavel.libvideoeditorunity.YZPlayerClip

/**
 * Every property is required, so adding one means updating each place that builds this state;
 * changes are made by building a new instance with copy(). As a data class, equality compares
 * every property, including the nested lists and maps, so two states are equal only when all
 * panels and tracks match. activeClipTool is the only nullable panel field, and exportedFilePath
 * is null until a path is set.
 */
data class VideoEditUiState(

    // ── Active sub-panel ──────────────────────────────────────────────────────
    val activeClipTool: VideoEditClipTool?,

    // ── Timeline track state ──────────────────────────────────────────────────
    val clipList:           List<YZPlayerClip>,

    val musicRows:          List<List<YZPlayerClip>>,

    val stickerTracks:      List<List<TimelineClipModel>>,

    // ── Adjust panel state ────────────────────────────────────────────────────
    val panelAdjustValues:   Map<AdjustType, Float>,

    val adjustOriginalValues: List<Map<AdjustType, Float>>,

    // ── Clip transition state ─────────────────────────────────────────────────
    val transitionIndexSet:  Set<Int>,

    val transitionDurationMap: Map<Int, Float>,

    // ── Overlay adjust panel state ────────────────────────────────────────────
    val panelOverlayAdjustValues: Map<AdjustType, Float>,
    val exportedFilePath:         String?,

    // ── Watermark panel state ─────────────────────────────────────────────────
    val panelWatermarkIndex:     Int,
    val panelWatermarkOpacity:   Float,
    val panelWatermarkText:      String,
    val panelWatermarkIsLeft:    Boolean,
    val panelWatermarkIsCustomFX: Boolean,
    val showWatermarkTextInput:  Boolean,

    val panelWatermarkCx:        Float,
    val panelWatermarkCy:        Float,
    val panelWatermarkW:         Float,
    val panelWatermarkH:         Float,
    val panelWatermarkRotateDeg: Float,

    // ── Background panel state ────────────────────────────────────────────────
    val panelCanvasTab:            CanvasTab,
    val panelBgType:               YZPlayClipBKType,
    val panelBgColorLong:          Long,
    val panelBgBlurValue:          Int,
    val panelBgImageBlurValue:     Int,

    // ── FX panel state ────────────────────────────────────────────────────────
    val fxEffectItems:      List<FxEffectItem>,

    // ── Subtitle panel state ──────────────────────────────────────────────────
    val subtitleEffectItems: List<TextEffectItem>,
)
