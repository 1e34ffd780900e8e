/*
 * Draws the category tab at one index of a lazy list as a Compose item body. Unless the caller
 * reports scope and index unchanged and the composer can skip, it marks the tab selected when
 * index equals selectedCategoryIndex. It then gives EffectCategoryTab a click action cached in the
 * composer, rebuilt only when the callback, index or category changes.
 */
package com.jalvomex.editor.slideshow.songs.record.album.ui.videoedit.videotimelineviewcontroller.timelineviewcontroller.timelineview.edittext

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composer
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.sourceInformation
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart

class EffectToolbarItemContent(
    val items: List<TextEffectCategory>,
    val selectedCategoryIndex: Int,
    val onCategorySelected: (Int, TextEffectCategory) -> Unit
) : (LazyItemScope, Int, Composer, Int) -> Unit {
    override fun invoke(
        scope: LazyItemScope,
        index: Int,
        composer: Composer,
        changed: Int
    ) {
        sourceInformation(composer, "C188@8866L26:LazyDsl.kt#428nma")
        var dirty = changed
        // Mask 6 holds the scope state; when the caller left it unset, the composer is asked and 4
        // (changed) or 2 (same) is recorded.
        if (changed and 6 == 0) {
            dirty =
                dirty or (if (composer.changed(scope)) 4 else 2)
        }
        // Mask 48 does this for index with 32 or 16. Skipping needs dirty and 147 to equal 146:
        // changed 128 with both inputs unchanged gives 128 or 2 or 16 = 146.
        if (changed and 48 == 0) {
            dirty =
                dirty or (if (composer.changed(index)) 32 else 16)
        }
        // Skip the item when its inputs are unchanged and the composer allows skipping
        if (dirty and 147 != 146 || !composer.skipping) {
            if (isTraceInProgress()) {
                traceEventStart(
                    -1091073711,
                    dirty,
                    -1,
                    "androidx.compose.foundation.lazy.itemsIndexed.<anonymous> (LazyDsl.kt:188)"
                )
            }
            val category = items[index]
            composer.startReplaceGroup(-982055982)
            sourceInformation(composer, "CP(1)*390@14918L39,387@14763L213:TextEffectPanel.kt#lryrk4")
            val isSelected = selectedCategoryIndex == index
            composer.startReplaceGroup(-1832789757)
            sourceInformation(composer, "CC(remember):TextEffectPanel.kt#9igjgp")
            // For index, dirty bits 16 give 16 xor 48 = 32, which is not above 32, so index counts
            // as unchanged without a composer call.
            var invalid = false
            invalid =
                composer.changed(onCategorySelected) or invalid
            // The index is only compared when the dirty bits do not already tell whether it changed
            invalid =
                (((dirty and 112 xor 48) > 32 && composer.changed(index)) || (dirty and 48) == 32) or invalid
            invalid =
                composer.changed(category) or invalid
            var onClick = composer.rememberedValue()
            // Composer.Empty means nothing is stored yet, so the first composition always creates
            // an action.
            if (invalid || onClick === Composer.Empty) {
                onClick =
                    EffectCategorySelectAction(onCategorySelected, index, category)

                composer.updateRememberedValue(onClick)
            }
            composer.endReplaceGroup()
            @Suppress("UNCHECKED_CAST")
            EffectCategoryTab(
                category,
                isSelected,
                onClick as () -> Unit,
                composer,
                0
            )
            composer.endReplaceGroup()
            if (isTraceInProgress()) {
                traceEventEnd()
            }
        } else {
            composer.skipToGroupEnd()
        }
    }
}
