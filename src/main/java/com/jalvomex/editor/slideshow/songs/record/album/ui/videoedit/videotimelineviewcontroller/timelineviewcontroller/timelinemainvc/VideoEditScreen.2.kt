package com.jalvomex.editor.slideshow.songs.record.album.ui.videoedit.videotimelineviewcontroller.timelineviewcontroller.timelinemainvc

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color

// Two full-screen preview panels that stack a nav bar, a dark spacer for the video area,
// a tools bar and either the music sub-toolbar or the original sound panel.

@Composable
private fun VideoEditScreenMusicPreview() {
    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(editBgColor),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        VideoEditNavBar(canUndo = false, onClose = {}, onExport = {})
        // weight(1f) gives this spacer all the height left after the bars are measured, which
        // pushes the tools bar and bottom panel to the screen's bottom edge. It only works as a
        // direct child of this Column.
        Spacer(
            modifier = Modifier
                .fillMaxWidth()
                .weight(1f)
                .background(Color(0xFF111111))
        )
        VideoActionToolsBar(
            isMusicSelected = true,
            isTextSelected = false,
            isStickerSelected = false,
            onMusicClick = {},
            onTextClick = {},
            onStickerClick = {}
        )
        // All six callbacks are no-ops, so their positional order has no effect in this preview.
        MusicSubToolbar({}, {}, {}, {}, {}, {})
    }
}

@Composable
private fun VideoEditScreenOriginalSoundPreview() {
    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(editBgColor),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        VideoEditNavBar(canUndo = false, onClose = {}, onExport = {})
        Spacer(
            modifier = Modifier
                .fillMaxWidth()
                .weight(1f)
                .background(Color(0xFF111111))
        )
        // Music is marked selected here too, so the two previews differ only in the bottom panel.
        VideoActionToolsBar(
            isMusicSelected = true,
            isTextSelected = false,
            isStickerSelected = false,
            onMusicClick = {},
            onTextClick = {},
            onStickerClick = {}
        )
        OriginalSoundPanel(true, 1f, false, {}, {}, {})
    }
}
