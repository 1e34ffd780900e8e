package com.jalvomex.editor.slideshow.songs.record.album.ui.videoedit.videotimelineviewcontroller.timelineviewcontroller.timelinemainvc

import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.Dp

/**
 * Horizontal spacer item placed before the speed ticks.
 */
internal fun speedPanelStartSpacerItem(
    spacerWidth: Dp
): @Composable LazyItemScope.() -> Unit = {
    Spacer(
        Modifier.width(
            spacerWidth
        )
    )
}
