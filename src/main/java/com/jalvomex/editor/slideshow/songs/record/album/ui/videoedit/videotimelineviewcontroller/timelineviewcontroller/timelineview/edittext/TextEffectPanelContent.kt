/*
 * Builds the text-effect picker as an object that can be passed wherever content for an
 * `AnimatedVisibilityScope` is expected. The top row holds a fixed "no effect" tile, then a
 * horizontally scrolling list of effects. Below it are a 1dp separator and a toolbar for
 * categories, the store and going back. All data and selection indices come in through the
 * constructor, and every tap is reported back through a callback. Since the fields are read-only,
 * showing a new selection needs a new instance built with the new indices.
 */
package com.jalvomex.editor.slideshow.songs.record.album.ui.videoedit.videotimelineviewcontroller.timelineviewcontroller.timelineview.edittext

import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp
import com.jalvomex.editor.slideshow.songs.record.album.R

/**
 * Holds no state of its own, and `selectedEffectIndex` of -1 means the "no effect" tile is the
 * selected one.
 */
class TextEffectPanelContent(
    private val categories: List<TextEffectCategory>,
    private val selectedCategoryIndex: Int,
    private val onCategorySelected: (Int, TextEffectCategory) -> Unit,
    private val onStoreClick: () -> Unit,
    private val onBack: () -> Unit,
    private val selectedEffectIndex: Int,
    private val onDefaultClick: () -> Unit,
    private val effects: List<TextEffectItem>,
    private val onEffectSelected: (TextEffectItem) -> Unit,
    private val onDownloadClick: (TextEffectItem) -> Unit,
) : @Composable AnimatedVisibilityScope.() -> Unit {

    /**
     * `with(scope)` makes the animation scope the receiver for the whole panel body.
     */
    @Composable
    override fun invoke(scope: AnimatedVisibilityScope) = with(scope) {
        // The effect row and the toolbar are stacked top to bottom, each filling the full width.
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .background(PanelBgColor),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start,
        ) {
            // —— Effect content item, height 82dp(58 icon +12 vertical padding ×2) ——
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .height(82.dp)
                    .background(PanelBgColor),
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // default cancel item (no border by default, 2dp border when selected)
                Box(
                    modifier = Modifier.padding(start = 5.dp).size(58.dp).clip(RoundedCornerShape(4.dp))
                        .then(
                            if (selectedEffectIndex == -1)
                                Modifier.border(2.dp, EffectSelectedBorder, RoundedCornerShape(4.dp))
                            else Modifier
                        )
                        .clickable(interactionSource = remember { MutableInteractionSource() }, indication = null, onClick = onDefaultClick),
                    contentAlignment = Alignment.Center,
                ) {
                    // `Color.Unspecified` keeps the drawable's own colours instead of tinting it.
                    Icon(painterResource(R.drawable.ic_subtitle_none), contentDescription = "无效果", modifier = Modifier.size(58.dp), tint = Color.Unspecified)
                }
                // `weight(1f)` gives the list all width left after the 5dp padding and the 58dp
                // tile. The 12dp vertical padding on each side around 58dp items matches the 82dp
                // row height.
                LazyRow(
                    modifier = Modifier.weight(1f),
                    contentPadding = PaddingValues(horizontal = 10.dp, vertical = 12.dp),
                ) {
                    // With `key = null`, items are identified by position, so reordering `effects`
                    // reuses item state by index. Content type and item content are built from the
                    // same list, and each item gets `selectedEffectIndex` to draw its own
                    // highlight.
                    items(
                        count = effects.size,
                        key = null,
                        contentType = effectItemContentType(effects),
                        itemContent = effectItemContent(effects, selectedEffectIndex, onEffectSelected, onDownloadClick),
                    )
                }
            }

            // —— Separator line ——
            Box(Modifier.fillMaxWidth().height(1.dp).background(SeparatorColor))

            // —— Toolbar ——
            EffectToolbar(categories, selectedCategoryIndex, onCategorySelected, onStoreClick, onBack)
        }
    }
}
