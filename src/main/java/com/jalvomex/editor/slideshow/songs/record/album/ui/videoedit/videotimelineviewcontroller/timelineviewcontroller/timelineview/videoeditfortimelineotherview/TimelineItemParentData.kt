/*
 * Attaches a timeline slot and z-order to a child for its parent layout to read as parentData.
 */
package com.jalvomex.editor.slideshow.songs.record.album.ui.videoedit.videotimelineviewcontroller.timelineviewcontroller.timelineview.videoeditfortimelineotherview

import androidx.compose.ui.layout.ParentDataModifier
import androidx.compose.ui.unit.Density

/** 时间轴子元素的父数据：所在时间槽 + 绘制层级。 */
internal data class TimelineItemParentData(
  val slot: TimelineSlot,
  val zIndex: Float,
) : ParentDataModifier {
  /**
   * Returns itself, replacing rather than merging any incoming parent data.
   */
  override fun Density.modifyParentData(parentData: Any?): Any = this@TimelineItemParentData
}
