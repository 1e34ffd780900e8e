/*
 * Holds three composable lambdas that each render sample tool UI: the whole ToolsScreen, one large
 * video editor card, and a row of two medium cards. Every card gets an empty onClick, so tapping
 * does nothing here.
 */
package com.jalvomex.editor.slideshow.songs.record.album.ui.tools

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

internal val lambda1: @Composable () -> Unit = {
    ToolsScreen()
}

/**
 * The card fills the width inside 16 dp padding, and its LARGE size carries a height of 173.
 */
internal val lambda2: @Composable () -> Unit = {
    ToolCard(
        model = ToolCardModel(id = "video_editor", actionType = ToolActionType.VIDEO_EDITOR, size = ToolCardSize.LARGE),
        onClick = {},
        modifier = Modifier.fillMaxWidth().padding(16.dp)
    )
}

internal val lambda3: @Composable () -> Unit = {
    Row(
        horizontalArrangement = Arrangement.spacedBy(12.dp),
        modifier = Modifier.fillMaxWidth().padding(16.dp)
    ) {
        // Both cards use weight(1f), so they share the row's width equally after the 12 dp gap.
        ToolCard(
            model = ToolCardModel(id = "ai_music", actionType = ToolActionType.AI_MUSIC, size = ToolCardSize.MEDIUM),
            onClick = {},
            modifier = Modifier.weight(1f)
        )
        ToolCard(
            model = ToolCardModel(id = "text_to_video", actionType = ToolActionType.TEXT_TO_VIDEO, size = ToolCardSize.MEDIUM),
            onClick = {},
            modifier = Modifier.weight(1f)
        )
    }
}
