/*
 * Builds one cell of the loop-animation strip from a LazyItemScope and an index. It looks up the
 * item, marks it selected when its id equals animationLoopId, and passes AnimationIconCell a
 * remembered SubtitleLoopAnimationClick. Unlike the basic strip, it holds no segment state,
 * because the click always reports the loop segment.
 */
package com.jalvomex.editor.slideshow.songs.record.album.ui.videoedit.videotimelineviewcontroller.timelineviewcontroller.timelineview.sticker

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember

import com.jalvomex.editor.slideshow.songs.record.album.ui.videoedit.videotimelineviewcontroller.timelineviewcontroller.timelineview.edittext.SubtitleAnimationItem
import com.jalvomex.editor.slideshow.songs.record.album.ui.videoedit.videotimelineviewcontroller.timelineviewcontroller.timelineview.edittext.SubtitleAnimationSegment

/**
 * Item content for the loop-animation strip. An item is selected when its animation id
 * matches [animationLoopId].
 */
class LoopAnimationItemContent(
    private val items: List<SubtitleAnimationItem>,
    private val animationLoopId: Int?,
    private val onAnimationSelected: (SubtitleAnimationItem, SubtitleAnimationSegment) -> Unit
) : @Composable LazyItemScope.(Int) -> Unit {
    @Composable
    override fun invoke(scope: LazyItemScope, index: Int) {
        val item = items[index]
        // A null animationLoopId selects nothing; with animationLoopId 7, only items whose
        // animationId is 7 are selected.
        val isSelected = animationLoopId != null && item.animationId == animationLoopId
        // Keyed on the callback and the item, so the handler is rebuilt only when one of them
        // changes.
        val onClick = remember(onAnimationSelected, item) {
            SubtitleLoopAnimationClick(onAnimationSelected, item)
        }
        AnimationIconCell(
            item = item,
            isSelected = isSelected,
            onClick = onClick
        )
    }
}
