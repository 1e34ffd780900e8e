/*
 * Draws one canvas ratio option as a clickable image, choosing the selected or normal drawable by
 * whether the item's type equals the current type. CanvasRatioItemContent holds the item list,
 * current type and callback, and a lazy list invokes it once per index. A click passes that item's
 * type to the callback through CanvasRatioItemClick. CanvasRatioCell draws the same cell from an
 * item, a selection flag and a click handler given directly.
 */
package com.jalvomex.editor.slideshow.songs.record.album.ui.videoedit.videotimelineviewcontroller.timelineviewcontroller.timelinemainvc

import androidx.compose.foundation.Image
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp

import com.obsavel.libvideoeditorunity.YZPlayManagerProportionType

internal class CanvasRatioItemContent(
    private val items: List<CanvasRatioItem>,
    private val currentType: YZPlayManagerProportionType,
    private val onRatioChange: (YZPlayManagerProportionType) -> Unit,
) {

    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        // Throws if index is outside items.
        val item = items[index]
        val isSelected = currentType == item.type
        val res = if (isSelected) item.selectedRes else item.normalRes

        // Width keeps the image's aspect ratio at 65dp height: a 9×16 image gives 9/16×65 ≈
        // 36.6dp.
        val ratioItemSize = Modifier.height(65.dp).width(item.itemWidthDp.dp)
        val canvasRatioItemClick = remember { MutableInteractionSource() }
        // remember 以 onRatioChange 和 item 为 key：不同 item 各自缓存，点哪个就更新哪个
        val clickLambda = remember(onRatioChange, item) { CanvasRatioItemClick(onRatioChange, item) }
        // FillBounds stretches the drawable to fill that box exactly, and the null indication
        // means no press ripple is drawn.
        Image(
            painter = painterResource(id = res),
            contentDescription = null,
            modifier = ratioItemSize
                .clickable(
                    interactionSource = canvasRatioItemClick,
                    indication = null,
                    onClick = clickLambda
                ),
            contentScale = ContentScale.FillBounds,
        )
    }
}

/** Ratio cell of the canvas ratio row (the body of [CanvasRatioItemContent] for one item). */
@Composable
internal fun CanvasRatioCell(item: CanvasRatioItem, selected: Boolean, onClick: () -> Unit) {
    val res = if (selected) item.selectedRes else item.normalRes
    Image(
        painter = painterResource(id = res),
        contentDescription = null,
        modifier = Modifier.height(65.dp).width(item.itemWidthDp.dp)
            .clickable(interactionSource = remember { MutableInteractionSource() }, indication = null, onClick = onClick),
        contentScale = ContentScale.FillBounds,
    )
}
