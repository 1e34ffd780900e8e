package com.jalvomex.editor.slideshow.songs.record.album.ui.videoedit.videotimelineviewcontroller.timelineviewcontroller.timelinemainvc

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.Dp

// Item content lambda for itemsIndexed()
internal fun itemContentLambda(
    items: List<Any>,
    tickIntervalDp: Dp,
    smallTickColor: Color,
    largeTickColor: Color,
    labelColor: Color
): @Composable LazyItemScope.(Int) -> Unit = { index ->
    val tick: SpeedTick = items[index] as SpeedTick
    SpeedTickItem(
        tick,
        tickIntervalDp,
        smallTickColor,
        largeTickColor,
        labelColor
    )
}
