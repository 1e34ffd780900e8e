package com.jalvomex.editor.slideshow.songs.record.album.ui.videoedit.videotimelineviewcontroller.timelineviewcontroller.timelinemainvc

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.tooling.preview.Preview
import com.jalvomex.editor.slideshow.songs.record.album.ui.videoedit.videotimelineviewcontroller.timelineviewcontroller.timelineview.bottomsetview.BottomSetMode
import com.jalvomex.editor.slideshow.songs.record.album.ui.videoedit.videotimelineviewcontroller.timelineviewcontroller.timelineview.bottomsetview.BottomSetType
import kotlin.collections.getOrNull

// ---------------------------------------------------------------------------
// Timeline helpers
// ---------------------------------------------------------------------------

private fun seekWhenNotPlaying(model: VideoEditViewModel, state: State<VideoEditUiState>, progressSec: Float) {
    // While playing, the progress value is dropped so playback is not moved. It only seeks when
    // paused.
    if (!uiStateOf(state).isPlaying) {
        model.seekTo(progressSec)
    }
}

private fun selectClipAt(model: VideoEditViewModel, state: State<VideoEditUiState>, index: Int) {
    uiStateOf(state).clipList.getOrNull(index)?.let { selectClip(model, it) }
    // The sorting panel opens even when the index is out of range and no clip was selected.
    openSortingPanel(model)
}

// ---------------------------------------------------------------------------
// Private — bottom sheet mode routing
// ---------------------------------------------------------------------------

private fun handleBottomSetMode(
    onType1: () -> Unit,
    onType2: () -> Unit,
    onType3: () -> Unit,
    model: VideoEditViewModel,
    state: State<VideoEditUiState>,
    mode: BottomSetMode
) {
    when (mode) {
        BottomSetMode.ADD -> when (uiStateOf(state).musicBottomSetType) {
            BottomSetType.MUSIC_LIST -> onType1()
            BottomSetType.RECORD -> onType2()
            BottomSetType.VOICE -> onType3()
            else -> Unit
        }
        BottomSetMode.REPLACE -> {
            // The replacing flag is set before the callback runs, so the opened sheet already sees
            // a replace. It stays set even when the type falls through to the else branch.
            setReplacingMusicClip(model, true)
            // Replace offers only the music list and recording. A voice type does nothing here,
            // unlike in the add branch.
            when (uiStateOf(state).musicBottomSetType) {
                BottomSetType.MUSIC_LIST -> onType1()
                BottomSetType.RECORD -> onType2()
                else -> Unit
            }
        }
        else -> onMusicBottomSetClick(model, mode)
    }
}

// =============================================================================
// Previews
// =============================================================================

@Preview
@Composable
private fun VideoEditScreenL1Preview() {
    Column(
        modifier = Modifier.fillMaxSize().background(editBgColor),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        VideoEditNavBar(
            hasUndo = false,
            onBackClick = {},
            onExportClick = {},
        )
        // The weighted spacer takes up all leftover height, which pushes the three bars to the
        // bottom of the preview.
        Spacer(
            modifier = Modifier
                .fillMaxWidth()
                .weight(1f)
                .background(Color(0xFF111111))
        )
        VideoActionToolsBar(
            isPlaying = true,
            false,
            false,
            onReverseClick = {},
            onPlayPauseClick = {},
            onMuteClick = {},
        )
        VideoEditToolbar(
            tabs = l1ToolItems,
            selectedTab = null,
            onTabClick = {},
        )
    }
}
