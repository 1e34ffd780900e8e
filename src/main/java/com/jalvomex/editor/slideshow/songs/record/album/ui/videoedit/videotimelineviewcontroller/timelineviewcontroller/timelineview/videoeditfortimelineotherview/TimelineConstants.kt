/*
 * Shared sizes, colors and limits for the video-editing timeline, plus two helpers: one maps a
 * clip media type to its track color bar, the other formats seconds as minutes and seconds.
 * SectionHeaderWidth is derived from two other values, giving 28 + 14 + 60 = 102 dp. The
 * clip-duration, sticker-spacing and dp-per-second values are plain Float constants rather than
 * Dp.
 */
package com.jalvomex.editor.slideshow.songs.record.album.ui.videoedit.videotimelineviewcontroller.timelineviewcontroller.timelineview.videoeditfortimelineotherview

import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

import com.obsavel.libvideoeditorunity.YZPlayerClipMediaType

/** 时间刻度尺高度 */
val TimelineRulerHeight = 14.dp

/** 刻度尺与视频轨道间距 */
val TimelineRulerToTrackSpace = 26.dp

/** 贴纸格子高度（dp） */
val TimelineStickerCellHeight = 32.dp

/** 视频轨道与贴纸轨道间距（dp） */
val TimelineVideoToStickerSpace = 7.dp

/** 贴纸列表间间距（dp） */
val TimelineStickerSpace = 7.dp

/** 转场按钮宽度（dp） */
val TimelineTransitionWidth = 16.dp

/** 添加按钮尺寸（dp） */
val TimelineAddBtnSize = 51.dp


/** 视频轨道单元格高度（dp）。 */
val TimelineVideoCellHeight = 60.dp

/** 底栏背景色（#202020） */
val TimelineBgColor = Color(0xFF202020)

/** 刻度尺区域背景色 */
val TimelineRulerBgColor = Color(0xFF202020)

/** 刻度线颜色（灰） */
val TimelineRulerTickColor = Color(0xFF777777)

/** 刻度文字颜色 */
val TimelineRulerTextColor = Color(0xFFAAAAAA)

/** 片段背景色 */
val TimelineClipBgColor = Color(0xFF09090A)

/** 选中边框色（白） */
val TimelineSelectedBorderColor = Color.White

/** 转场按钮填充色 */
val TimelineTransitionBtnColor = Color(0xFF4A4A5A)

/** 播放头颜色 */
val TimelinePlayheadColor = Color(0xFFFFFFFF)

/** 转场渐隐遮罩色（alpha≈25%） */
val TimelineTransitionFadeColor = Color(0x40FFFFFF)

/** 时间轴最小总宽度（dp）。 */
const val TimelineMinTotalWidthDp = 30f

/** 片段选中边框宽度（2dp） */
val TimelineSelectedBorderWidth = 2.dp


/** 帧宽参考值（dp）：视频轨每帧缩略图宽度 */
val TimelineFrameWidthDp = 60.dp

/** 分区左侧标题音量线宽度（dp）。 */
val SectionHeaderVolumeWidth = 28.dp

/** 分区标题总宽度（dp）= 音量线宽度 + 14dp + 视频轨格子高度。 */
val SectionHeaderWidth = SectionHeaderVolumeWidth + 14.dp + TimelineVideoCellHeight

/** 分区标题区与轨道可滚动区之间的间隔（dp）。 */
val SectionHeaderSpaceToTimeline = 40.dp

/** 时长行高度（dp）。 */
val TimelineDurationLabelHeight = 16.dp

/** 片段最短时长。 */
const val MIN_CLIP_DURATION = 0.2f

/** 贴纸间隔时长。 */
const val STICKER_SPACE_DURATION = 0.067f

/** 每秒对应宽度下限（dp/秒）。 */
const val PerSecondDpMin = 0.1f

/** 每秒对应宽度上限（dp/秒）。 */
const val PerSecondDpMax = 900f

/** [PerSecondDpDefault]：dpPerSecond 的回退值（dp/秒）。 */
const val PerSecondDpDefault = 30f


/** 音轨类型到轨道色条颜色。 */
fun YZPlayerClipMediaType.toTrackColor(): Color = when (this) {
  // Music, Dub and Sound each get their own color, and any type not matched by a branch below
  // falls through to the final else color.
  YZPlayerClipMediaType.Music -> Color(0xFFD0657B)
  YZPlayerClipMediaType.Dub -> Color(0xFFF24E6E)
  YZPlayerClipMediaType.Sound -> Color(0xFF468B6C)
  // Some branches group several media types under one color, so sticker and drawing tracks look
  // alike, as do the three subtitle kinds.
  YZPlayerClipMediaType.Sticker, YZPlayerClipMediaType.Drawing -> Color(0xFF6E6CD9)
  YZPlayerClipMediaType.Subtitle, YZPlayerClipMediaType.DynSubtitle, YZPlayerClipMediaType.FxSubtitle -> Color(
    0xFF228AF2
  )
  YZPlayerClipMediaType.Fx -> Color(0xFFBD6CE6)
  // Both overlay kinds share one color.
  YZPlayerClipMediaType.VideoOverlay, YZPlayerClipMediaType.ImageOverlay -> Color(0xFF6E6CE0)
  YZPlayerClipMediaType.Mosica -> Color(0xFF70C4E6)
  else -> Color(0xFF1092E4)
}

/** 秒转 "mm:ss" 显示。 */
fun Float.toTimeString(): String {
  // toInt drops the fraction, so 125.9 seconds becomes 125 and is shown as 02:05 (m = 2, s = 5).
  val total = this.toInt()
  val m = total / 60
  val s = total % 60
  // padStart only adds leading zeros, so minutes are not capped: 6000 seconds gives m = 100 and
  // the text 100:00.
  return "${m.toString().padStart(2, '0')}:${s.toString().padStart(2, '0')}"
}
