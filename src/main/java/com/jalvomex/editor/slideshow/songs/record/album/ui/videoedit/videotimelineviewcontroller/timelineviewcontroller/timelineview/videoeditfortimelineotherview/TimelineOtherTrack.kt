package com.jalvomex.editor.slideshow.songs.record.album.ui.videoedit.videotimelineviewcontroller.timelineviewcontroller.timelineview.videoeditfortimelineotherview

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.obsavel.libvideoeditorunity.YZPlayerClip

/**
 * One row of music / sticker / overlay clips under the video track: each clip is a block placed at
 * its track time on the shared [scrollState]; tapping a block selects its clip, tapping the row
 * outside the blocks calls [onTrackTap]. Trim and drag of these blocks go through the view model's
 * move/trim actions of the bottom bars.
 */
@Composable
fun TimelineOtherTrack(
    clips: List<TimelineClipModel>,
    perSecondDp: Float,
    startPaddingDp: Dp,
    endPaddingDp: Dp,
    scrollState: TimelineScrollState,
    onClipClick: (YZPlayerClip) -> Unit,
    totalDuration: Float,
    onTrackTap: () -> Unit,
    onClipTrim: (YZPlayerClip, Float, Float) -> Unit,
    onSelectClip: (YZPlayerClip, Boolean) -> Unit,
    onScrollEnabledChanged: (Boolean) -> Unit,
    onDragEnd: () -> Unit,
    onClipMove: (YZPlayerClip, Float) -> Unit = { _, _ -> },
    onRowShift: (YZPlayerClip, Int) -> Unit = { _, _ -> },
    onDragRelease: (YZPlayerClip, Float, () -> Unit) -> Unit = { _, _, _ -> },
    scrollEnabled: Boolean = true,
    viewportWidthPx: Int = 0,
    rowIndex: Int = 0,
    rowCount: Int = 1,
    rowClips: List<List<YZPlayerClip>> = emptyList(),
    modifier: Modifier = Modifier,
) {
    val density = LocalDensity.current
    val scrollDp = with(density) { scrollState.value.toDp() }
    Box(modifier.clickable(onClick = onTrackTap)) {
        clips.forEach { model ->
            val x = startPaddingDp + (model.startSecond * perSecondDp).dp - scrollDp
            Box(
                Modifier
                    .offset(x = x)
                    .width((model.durationSecond * perSecondDp).dp)
                    .fillMaxHeight()
                    .padding(vertical = 2.dp)
                    .background(Color(0xFF3A6EA5), RoundedCornerShape(4.dp))
                    .then(if (model.isSelected) Modifier.border(2.dp, Color.White, RoundedCornerShape(4.dp)) else Modifier)
                    .clickable {
                        onSelectClip(model.clip, !model.isSelected)
                        onClipClick(model.clip)
                    },
            ) {
                Text(
                    model.clip.musicName.ifEmpty { model.clip.clipText },
                    color = Color.White, fontSize = 10.sp, maxLines = 1, overflow = TextOverflow.Ellipsis,
                    modifier = Modifier.padding(horizontal = 4.dp),
                )
            }
        }
    }
}
