/*
 * Turns a stream of scrolling flags into start and end callbacks, firing only when the flag
 * changes from the value last held in the shared wasScrolling ref.
 */
package com.jalvomex.editor.slideshow.songs.record.album.ui.videoedit.videotimelineviewcontroller.timelineviewcontroller.timelineview.videoeditfortimelineotherview

import kotlin.jvm.internal.Ref

import kotlinx.coroutines.flow.FlowCollector

private class ScrollStateCollector<T>(
    private val wasScrolling: Ref.BooleanRef,
    private val onScrollStart: () -> Unit,
    private val onScrollEnd: () -> Unit
) : FlowCollector<Boolean> {
    override suspend fun emit(scrolling: Boolean) {
        when {
            scrolling && !wasScrolling.element -> onScrollStart()
            !scrolling && wasScrolling.element -> onScrollEnd()
        }
        // Stored after the check, so a repeated true or false fires nothing.
        wasScrolling.element = scrolling
    }
}
