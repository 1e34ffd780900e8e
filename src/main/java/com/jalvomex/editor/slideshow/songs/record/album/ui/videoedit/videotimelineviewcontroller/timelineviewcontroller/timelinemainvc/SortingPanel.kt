/*
 * Shows a dark bottom panel where the user reorders clips by long-pressing a thumbnail and
 * dragging it sideways, with a check button that calls onClose and an add button that calls
 * onAddClick. SortingPanel keeps the drag state: start index, target index, a dragging flag and
 * the summed horizontal offset. From that state it builds a reordered copy of the list, so the row
 * shows the move live. Each SortClipThumbnail sends its long-press drag start, move and end events
 * back through callbacks. On end the panel calls onMoveClip once with the start and target
 * positions in clips and resets the state; the list passed in is never changed here.
 */
package com.jalvomex.editor.slideshow.songs.record.album.ui.videoedit.videotimelineviewcontroller.timelineviewcontroller.timelinemainvc

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.gestures.detectDragGesturesAfterLongPress
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Check
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.material3.ripple
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import coil3.compose.AsyncImage
import com.jalvomex.editor.slideshow.songs.record.album.R
import com.jalvomex.editor.slideshow.songs.record.album.ui.theme.FilmixTheme
import com.obsavel.libvideoeditorunity.YZPlayerClip
import kotlin.math.roundToInt

/**
 * Panel for reordering clips.
 * Long-press a thumbnail and drag it horizontally to move it to a new position.
 */
@Composable
fun SortingPanel(
    clips: List<YZPlayerClip>,
    selectedClip: YZPlayerClip?,
    onMoveClip: (from: Int, to: Int) -> Unit,
    onClose: () -> Unit,
    onAddClick: () -> Unit = {},
    modifier: Modifier = Modifier
) {
    val density = LocalDensity.current
    val thumbSizeDp = 58.dp
    val thumbPaddingDp = 8.dp
    // Distance in pixels from one thumbnail's start to the next, the 58dp tile plus the 8dp gap,
    // for example 66dp × 2.0 density = 132px. SortClipThumbnail sets its own 58.dp size, so the
    // two values must stay in step.
    val itemStepPx = with(density) { (thumbSizeDp + thumbPaddingDp).toPx() }

    // Both indices are positions in clips, not in displayClips; -1 means no drag is in progress.
    var dragFromIndex by remember { mutableIntStateOf(-1) }
    var dragToIndex by remember { mutableIntStateOf(-1) }
    var dragging by remember { mutableStateOf(false) }
    var accumulatedOffsetPx by remember { mutableFloatStateOf(0f) }

    // Builds the live preview by removing the dragged clip and inserting it at the target. For
    // example, [A,B,C,D] with from=1 and to=3 becomes [A,C,D] and then [A,C,D,B]. The list is
    // rebuilt only when one of the four keys changes; otherwise clips is shown unchanged.
    val displayClips = remember(clips, dragging, dragFromIndex, dragToIndex) {
        if (dragging && dragFromIndex >= 0 && dragToIndex >= 0 && dragFromIndex != dragToIndex) {
            val list = clips.toMutableList()
            val moving = list.removeAt(dragFromIndex)
            list.add(dragToIndex, moving)
            list
        } else {
            clips
        }
    }

    // navigationBarsPadding keeps the row and add button above the system navigation bar.
    Column(
        modifier = modifier
            .fillMaxWidth()
            .background(Color(0xFF282727))
            .navigationBarsPadding()
            .padding(vertical = 16.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        // Check (close) button aligned to the right.
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .padding(end = 12.dp),
            contentAlignment = Alignment.CenterEnd
        ) {
            IconButton(
                onClick = onClose,
                modifier = Modifier.size(36.dp)
            ) {
                Icon(
                    imageVector = Icons.Filled.Check,
                    contentDescription = "Done",
                    tint = Color.White,
                    modifier = Modifier.size(22.dp)
                )
            }
        }

        Spacer(Modifier.height(12.dp))

        // Hint text
        Text(
            text = stringResource(R.string.long_press_and_drag_to_change_position),
            color = Color.White.copy(alpha = 0.3f),
            fontSize = 10.sp,
            textAlign = TextAlign.Center,
            modifier = Modifier.fillMaxWidth()
        )

        Spacer(Modifier.height(21.dp))

        Row(
            modifier = Modifier.fillMaxWidth(),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.Start
        ) {
            // weight(1f) gives the row whatever width the 42dp add button leaves.
            // CenterHorizontally centres the thumbnails when they do not fill that width.
            LazyRow(
                modifier = Modifier
                    .weight(1f)
                    .height(thumbSizeDp),
                horizontalArrangement = Arrangement.spacedBy(thumbPaddingDp, Alignment.CenterHorizontally)
            ) {
                // Each item looks up its position in clips with indexOf, so the drag callbacks
                // keep using clips positions while the display order shifts.
                itemsIndexed(
                    items = displayClips
                ) { _, displayClip ->
                    val originalIndex = clips.indexOf(displayClip)
                    // Identity comparison, so only the very instance passed as selectedClip gets
                    // the white border.
                    val isSelected = displayClip === selectedClip
                    // Matching on the position in clips keeps the lighter dragging background on
                    // the moved clip wherever the preview places it.
                    val isBeingDragged = dragging && dragFromIndex == originalIndex

                    // The move handler adds each horizontal delta and rounds the total to whole
                    // item steps. With a 132px step, a 200px drag gives 1.52, which rounds to 2,
                    // so from=1 targets 3. A drag of -70px gives -0.53, which rounds to -1. The
                    // target is clamped to 0..clips.size-1 and written only when it changes, which
                    // avoids needless recomposition.
                    SortClipThumbnail(
                        clip = displayClip,
                        isSelected = isSelected,
                        isDragging = isBeingDragged,
                        onLongPressDragStart = {
                            dragFromIndex = originalIndex
                            dragToIndex = originalIndex
                            accumulatedOffsetPx = 0f
                            dragging = true
                        },
                        onLongPressDragMove = { deltaPx ->
                            accumulatedOffsetPx += deltaPx
                            val deltaItems = (accumulatedOffsetPx / itemStepPx).roundToInt()
                            val target = (dragFromIndex + deltaItems).coerceIn(0, clips.size - 1)
                            if (target != dragToIndex) dragToIndex = target
                        },
                        onLongPressDragEnd = {
                            if (dragging && dragFromIndex >= 0 && dragToIndex >= 0 &&
                                dragFromIndex != dragToIndex
                            ) {
                                // Called only when the target differs from the start. The reset
                                // below runs in every case, so a drag that ends where it began
                                // does nothing.
                                onMoveClip(dragFromIndex, dragToIndex)
                            }
                            dragging = false
                            dragFromIndex = -1
                            dragToIndex = -1
                            accumulatedOffsetPx = 0f
                        }
                    )
                }
            }

            // Remembered so the ripple's press state is not lost on recomposition. The Box below
            // uses an unbounded ripple, so the effect can spread past the 42dp area.
            val addInteraction = remember { MutableInteractionSource() }
            Box(
                modifier = Modifier
                    .size(42.dp)
                    .clickable(
                        interactionSource = addInteraction,
                        indication = ripple(bounded = false),
                        onClick = onAddClick
                    ),
                contentAlignment = Alignment.Center
            ) {
                Image(
                    painter = painterResource(R.drawable.ic_clipedit_newclip),
                    contentDescription = null,
                    modifier = Modifier.size(42.dp),
                    contentScale = ContentScale.Fit
                )
            }
        }

        Spacer(Modifier.height(12.dp))
    }
}

/**
 * Draws one 58dp square tile: a thumbnail image loaded from clip.clipFilePath, a half-transparent
 * strip showing the duration, a white border when selected and a lighter background while dragged.
 * It turns long-press drag events into the three callbacks.
 */
@Composable
private fun SortClipThumbnail(
    clip: YZPlayerClip,
    isSelected: Boolean,
    isDragging: Boolean,
    onLongPressDragStart: () -> Unit,
    onLongPressDragMove: (Float) -> Unit,
    onLongPressDragEnd: () -> Unit
) {
    // A positive trim duration wins; zero or negative falls back to sourceDuration.
    val clipDuration = if (clip.clipTrimDuration > 0f) clip.clipTrimDuration else clip.sourceDuration
    // Whole seconds only, since toLong truncates the fraction, and negative values become 0.
    val totalSeconds = clipDuration.toLong().coerceAtLeast(0L)
    val m = totalSeconds / 60
    val s = totalSeconds % 60
    // For example 125.7 becomes 125, which shows as "02 : 05". Minutes are not wrapped into hours,
    // so 3725 shows as "62 : 05".
    val durationText = String.format("%02d : %02d", m, s)
    // The gesture block below lives as long as the thumbnail, so it calls the newest handlers,
    // which see the current clip list and index.
    val currentOnDragStart by rememberUpdatedState(onLongPressDragStart)
    val currentOnDragMove by rememberUpdatedState(onLongPressDragMove)
    val currentOnDragEnd by rememberUpdatedState(onLongPressDragEnd)

    // The border is drawn before clip, with 0dp width and a transparent colour when the tile is
    // not selected. pointerInput(Unit) never restarts its block, which is why the handlers above
    // are wrapped in rememberUpdatedState.
    Box(
        modifier = Modifier
            .size(58.dp)
            .border(
                width = if (isSelected) 2.dp else 0.dp,
                color = if (isSelected) Color.White else Color.Transparent,
                shape = RoundedCornerShape(6.dp)
            )
            .clip(RoundedCornerShape(6.dp))
            .background(if (isDragging) Color(0xFF5A5A5C) else Color(0xFF2C2C2E))
            .pointerInput(Unit) {
                // Only the x part of each drag delta is passed on, so vertical movement is
                // ignored. A cancel goes through the same end handler, so a cancelled drag still
                // commits a move if the target has changed.
                detectDragGesturesAfterLongPress(
                    onDragStart = { currentOnDragStart() },
                    onDrag = { _, drag ->
                        currentOnDragMove(drag.x)
                    },
                    onDragEnd = { currentOnDragEnd() },
                    onDragCancel = { currentOnDragEnd() }
                )
            },
        contentAlignment = Alignment.BottomCenter
    ) {
        // Coil loads the image from the file path. The grey background shows until the image
        // appears, or for good if it cannot load.
        AsyncImage(
            model = clip.clipFilePath,
            contentDescription = null,
            contentScale = ContentScale.Crop,
            modifier = Modifier
                .fillMaxSize()
                .background(Color(0xFF3A3A3C))
        )
        // BottomCenter alignment on the parent pins this strip to the bottom edge of the tile.
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .background(Color.Black.copy(alpha = 0.5f)),
            contentAlignment = Alignment.Center
        ) {
            Text(
                text = durationText,
                color = Color.White,
                fontSize = 9.sp,
                fontWeight = FontWeight.Bold
            )
        }
    }
}

/**
 * Renders the panel in the IDE preview with two sample clips and the first one selected. The move
 * and close callbacks do nothing here.
 */
@Preview(showBackground = true, backgroundColor = 0xFF282727)
@Composable
private fun PreviewSortingPanel() {
    // Both sample clips are new YZPlayerClip instances, so the === check marks only sample[0] as
    // selected.
    val sample = listOf(
        YZPlayerClip().apply { clipTrimout = 2f },
        YZPlayerClip().apply { clipTrimout = 3f }
    )
    FilmixTheme {
        SortingPanel(
            clips = sample,
            selectedClip = sample[0],
            onMoveClip = { _, _ -> },
            onClose = {}
        )
    }
}
