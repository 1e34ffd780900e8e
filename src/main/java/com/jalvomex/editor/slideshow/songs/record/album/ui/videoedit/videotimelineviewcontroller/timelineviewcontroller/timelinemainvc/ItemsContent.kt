package com.jalvomex.editor.slideshow.songs.record.album.ui.videoedit.videotimelineviewcontroller.timelineviewcontroller.timelinemainvc

import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember

// Grid cell for the item at the given index; the click handler is remembered per callback and item.
fun itemsContent(
    items: List<FxEffectItem>,
    selectedFxPath: String,
    onFxSelect: Function1<FxEffectItem, Unit>
): @Composable LazyGridItemScope.(Int) -> Unit = { index ->
    val item = items[index]
    FxEffectCell(
        item,
        item.fxPath == selectedFxPath,
        remember(onFxSelect, item) { { onFxSelect.invoke(item) } }
    )
}
