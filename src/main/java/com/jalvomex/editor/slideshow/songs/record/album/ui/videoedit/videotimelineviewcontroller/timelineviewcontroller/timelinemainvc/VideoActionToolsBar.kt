/*
 * Draws the fixed-height control strip above the video timeline: undo and redo on the left, play
 * or pause in the centre and a fullscreen button on the right. It holds no state of its own. The
 * caller passes the undo, redo and playback flags and must pass new values after each callback so
 * the bar redraws. Every tap only calls the matching lambda.
 */
package com.jalvomex.editor.slideshow.songs.record.album.ui.videoedit.videotimelineviewcontroller.timelineviewcontroller.timelinemainvc

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp
import com.jalvomex.editor.slideshow.songs.record.album.R

@Composable
fun VideoActionToolsBar(
    canUndo: Boolean,
    canRedo: Boolean,
    isPlaying: Boolean,
    showUndoRedo: Boolean = true,
    showFullscreen: Boolean = true,
    onUndo: () -> Unit,
    onRedo: () -> Unit,
    onPlayToggle: () -> Unit,
    onFullscreen: () -> Unit = {}
) {
    // A Box rather than a Row lets each group align on its own, so the play button stays centred
    // whether or not the side groups are shown.
    Box(
        modifier = Modifier
            .fillMaxWidth()
            .height(33.dp)
            .background(EditBgColor),
        contentAlignment = Alignment.TopStart
    ) {

        // 左侧：撤销和前进按钮
        if (showUndoRedo) {
            // The 16dp start padding and vertical centring place this group inside the 33dp bar.
            // Both side groups can be hidden through their show flags, while the play button is
            // always drawn.
            Row(
                modifier = Modifier
                    .align(Alignment.CenterStart)
                    .padding(start = 16.dp),
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.CenterVertically
            ) {
                // 撤销按钮
                IconButton(
                    onClick = onUndo,
                    modifier = Modifier.size(28.dp),
                    enabled = canUndo
                ) {
                    // The tint repeats the enabled state: white when undo is possible, grey
                    // 0xFF555555 when not. The IconButton's enabled flag also blocks the click.
                    Icon(
                        painter = painterResource(R.drawable.ic_videoediting_recall),
                        contentDescription = "撤销",
                        modifier = Modifier.size(18.dp),
                        tint = if (canUndo) Color.White else Color(0xFF555555)
                    )
                }

                // The gap puts the redo button 28 + 29 = 57dp after the undo button's start, so
                // the group spans 85dp past the 16dp padding.
                Spacer(modifier = Modifier.width(29.dp))

                // 重做按钮
                IconButton(
                    onClick = onRedo,
                    modifier = Modifier.size(28.dp),
                    enabled = canRedo
                ) {
                    // This icon is 20dp, against 18dp for undo, inside the same 28dp button.
                    Icon(
                        painter = painterResource(R.drawable.ic_videoediting_moveon),
                        contentDescription = "重做",
                        modifier = Modifier.size(20.dp),
                        tint = if (canRedo) Color.White else Color(0xFF555555)
                    )
                }
            }
        }

        // 中间：播放/暂停按钮
        IconButton(
            onClick = onPlayToggle,
            modifier = Modifier
                .align(Alignment.Center)
                .size(28.dp)
        ) {
            // When isPlaying is true this shows the pause icon and label. Otherwise it shows play.
            // It is always white because this button has no disabled state.
            Icon(
                painter = painterResource(
                    if (isPlaying) R.drawable.ic_main_pause_n else R.drawable.bg_editor_play
                ),
                contentDescription = if (isPlaying) "暂停" else "播放",
                modifier = Modifier.size(20.dp),
                tint = Color.White
            )
        }

        // 右侧：全屏预览按钮
        if (showFullscreen) {
            // This is a clickable 24dp Box, not an IconButton, so its touch area is 24dp and it
            // has no enabled flag. With the default onFullscreen, a tap does nothing.
            Box(
                modifier = Modifier
                    .align(Alignment.CenterEnd)
                    .padding(end = 20.dp)
                    .size(24.dp)
                    .clickable(onClick = onFullscreen),
                contentAlignment = Alignment.Center
            ) {
                // Compose's size modifier respects the parent's constraints, so the 27dp request
                // is drawn at the Box's 24dp.
                Icon(
                    painter = painterResource(R.drawable.btn_display_fullscreen),
                    contentDescription = "全屏预览",
                    modifier = Modifier.size(27.dp),
                    tint = Color.White
                )
            }
        }
    }
}
