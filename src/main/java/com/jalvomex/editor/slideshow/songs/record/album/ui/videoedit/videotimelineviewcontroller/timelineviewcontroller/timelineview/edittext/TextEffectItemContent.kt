/*
 * Draws the text effect cell at one index of a lazy list as a Compose item body. Unless scope and
 * index are reported unchanged and the composer can skip, it marks the cell selected when index
 * equals selectedEffectIndex and pads it 4 dp at the end. It hands EffectItemCell a click action
 * kept in the composer, recreated only when the item or either callback changes, so a new index
 * alone never rebuilds it.
 */
package com.jalvomex.editor.slideshow.songs.record.album.ui.videoedit.videotimelineviewcontroller.timelineviewcontroller.timelineview.edittext

import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composer
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.sourceInformation
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

class TextEffectItemContent(
    val items: List<TextEffectItem>,
    val selectedEffectIndex: Int,
    val onEffectSelected: (TextEffectItem) -> Unit,
    val onDownloadClick: (TextEffectItem) -> Unit
) : (LazyItemScope, Int, Composer, Int) -> Unit {
    override fun invoke(
        scope: LazyItemScope,
        index: Int,
        composer: Composer,
        changed: Int
    ) {
        sourceInformation(composer, "C188@8866L26:LazyDsl.kt#428nma")
        var dirty = changed
        // Scope flags sit in mask 6: 4 if the composer reports a change, 2 if not, filled in only
        // when the caller supplied none.
        if (changed and 6 == 0) {
            dirty =
                dirty or (if (composer.changed(scope)) 4 else 2)
        }
        // Index flags sit in mask 48 as 32 or 16; for example, changed 128 with both inputs
        // unchanged yields dirty 146, which passes the skip test.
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
            // index must lie within items, or this lookup throws.
            val item = items[index]
            composer.startReplaceGroup(813942664)
            sourceInformation(composer, "C*172@7512L319,168@7277L581:TextEffectPanel.kt#lryrk4")
            val isSelected = selectedEffectIndex == index
            val modifier = Modifier.padding(end = 4.dp)
            composer.startReplaceGroup(164810805)
            sourceInformation(composer, "CC(remember):TextEffectPanel.kt#9igjgp")
            var invalid = false
            invalid =
                composer.changed(item) or invalid
            invalid =
                composer.changed(onEffectSelected) or invalid
            invalid =
                composer.changed(onDownloadClick) or invalid
            var onClick = composer.rememberedValue()
            // An empty slot (Composer.Empty) forces creating the action even when no input
            // changed.
            if (invalid || onClick === Composer.Empty) {
                onClick =
                    EffectItemClickAction(item, onEffectSelected, onDownloadClick)

                composer.updateRememberedValue(onClick)
            }
            // Closes the remember group before EffectItemCell so that it stays paired with its
            // start.
            composer.endReplaceGroup()
            @Suppress("UNCHECKED_CAST")
            EffectItemCell(
                item,
                isSelected,
                modifier,
                onClick as () -> Unit,
                composer,
                384,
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
