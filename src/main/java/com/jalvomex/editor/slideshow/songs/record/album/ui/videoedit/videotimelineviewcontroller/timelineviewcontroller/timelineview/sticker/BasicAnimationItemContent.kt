/*
 * Builds one cell of the basic-animation strip from a LazyItemScope and an index. It looks up the
 * item, marks it selected when its id equals basicCurrentId, and passes AnimationIconCell a
 * remembered SubtitleBasicAnimationClick. That handler reads selectedBasicSegment only when
 * tapped.
 */
package com.jalvomex.editor.slideshow.songs.record.album.ui.videoedit.videotimelineviewcontroller.timelineviewcontroller.timelineview.sticker

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember

import com.jalvomex.editor.slideshow.songs.record.album.ui.videoedit.videotimelineviewcontroller.timelineviewcontroller.timelineview.edittext.SubtitleAnimationItem
import com.jalvomex.editor.slideshow.songs.record.album.ui.videoedit.videotimelineviewcontroller.timelineviewcontroller.timelineview.edittext.SubtitleAnimationSegment

/**
 * Item content for the basic-animation strip. An item is selected when its animation id
 * matches [basicCurrentId].
 */
class BasicAnimationItemContent(
    private val items: List<SubtitleAnimationItem>,
    private val basicCurrentId: Int?,
    private val onAnimationSelected: (SubtitleAnimationItem, SubtitleAnimationSegment) -> Unit,
    private val selectedBasicSegment: MutableState<SubtitleAnimationSegment>
) : @Composable LazyItemScope.(Int) -> Unit {
    @Composable
    override fun invoke(scope: LazyItemScope, index: Int) {
        val item = items[index]
        // A null basicCurrentId selects nothing; with basicCurrentId 3, only items whose
        // animationId is 3 show as selected.
        val isSelected = basicCurrentId != null && item.animationId == basicCurrentId
        // Keyed on the callback and the item, so the handler is rebuilt only when one of them
        // changes. selectedBasicSegment is not a key, but the handler reads its value at click
        // time.
        val onClick = remember(onAnimationSelected, item) {
            SubtitleBasicAnimationClick(
                onAnimationSelected,
                item,
                selectedBasicSegment
            )
        }
        AnimationIconCell(
            item = item,
            isSelected = isSelected,
            onClick = onClick
        )
    }
}
