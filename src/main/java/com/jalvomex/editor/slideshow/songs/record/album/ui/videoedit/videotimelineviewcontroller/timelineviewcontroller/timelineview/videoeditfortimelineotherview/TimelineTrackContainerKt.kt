@file:JvmName("TimelineTrackContainerKt")

package com.jalvomex.editor.slideshow.songs.record.album.ui.videoedit.videotimelineviewcontroller.timelineviewcontroller.timelineview.videoeditfortimelineotherview

import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.Layout
import androidx.compose.ui.layout.MeasurePolicy
import androidx.compose.ui.unit.Constraints

/**
 * The track container. It lays its [content] children per [TimelineItemParentData] slots set
 * with `Modifier.timelineItem(slot)` and offsets everything by `-scrollState.value` in its
 * layout pass, so a scroll only re-places (no re-measure). Children WITHOUT a slot are measured
 * against the full container and placed at x = 0.
 *
 * All children are centered vertically. A slot with [TimelineSlot.widthPx] == 0 is measured
 * zero-width.
 */
@Composable
fun TimelineTrackContainer(
    scrollState: TimelineScrollState,
    modifier: Modifier = Modifier,
    content: @Composable () -> Unit,
) {
    // Keying on scrollState means a different state instance builds a new policy that reads that
    // instance's offset.
    val measurePolicy = remember(scrollState) {
        MeasurePolicy { measurables, constraints ->
            val viewportHeight = constraints.maxHeight
            // Placeables keep the order of measurables, and placement looks up parent data by the
            // same index.
            val placeables = measurables.map { measurable ->
                measurable.measure(
                    when (val slot = (measurable.parentData as? TimelineItemParentData)?.slot) {
                        // Explicit slot → fixed width, height up to the viewport; no slot → the
                        // container's own constraints.
                        null -> constraints
                        else -> Constraints(
                            minWidth = slot.widthPx,
                            maxWidth = slot.widthPx,
                            minHeight = 0,
                            maxHeight = viewportHeight,
                        )
                    },
                )
            }
            // The container always takes the full max width and height, so both must be bounded.
            layout(constraints.maxWidth, viewportHeight) {
                // The offset is read only inside the placement block, so a scroll change re-runs
                // placement without re-measuring.
                val scroll = scrollState.value
                placeables.forEachIndexed { index, placeable ->
                    val item = measurables[index].parentData as? TimelineItemParentData
                    // Example: startContentPx 500 at scroll 120 gives x 380, and a 60 px child in
                    // a 100 px viewport gives y 20. Child height is capped at the viewport, so y
                    // is never negative.
                    placeable.place(
                        // No slot → placed at the container origin.
                        x = item?.slot?.startContentPx?.minus(scroll) ?: 0,
                        y = (viewportHeight - placeable.height) / 2,
                        // Default 0f for children without a slot.
                        zIndex = item?.zIndex ?: 0f,
                    )
                }
            }
        }
    }
    Layout(content = content, modifier = modifier, measurePolicy = measurePolicy)
}

/** Attaches the [slot] (and draw order [zIndex]) this child occupies in a [TimelineTrackContainer]. */
fun Modifier.timelineItem(slot: TimelineSlot, zIndex: Float = 0f): Modifier =
    this.then(TimelineItemParentData(slot, zIndex))
