/*
 * Renders one grid cell per position: invoke reads items[index], builds a click handler and passes
 * both to SheetGridCell with viewModel. It first records in changed whether item and index differ
 * from last time. It then either runs the body inside paired replace groups or skips to the group
 * end. The handler is stored in the composer's remembered slot and rebuilt only when data,
 * coroutineScope or onSelect change.
 */
package com.jalvomex.editor.slideshow.songs.record.album.ui.videoedit.albumview

import android.net.Uri

import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.material3.SnackbarHostState
import androidx.compose.runtime.Composer
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.sourceInformation
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * 网格列表每个位置的渲染函数转换器。
 */
class AlbumContentItem(
    private val items: List<VideoItem>,
    private val viewModel: AlbumViewViewModel,
    private val coroutineScope: CoroutineScope,
    private val onSelect: (Uri, Boolean) -> Unit,
    private val snackbarHostState: SnackbarHostState,
) : Function4<LazyGridItemScope, Int, Composer, Int, Unit> {

    override fun invoke(
        item: LazyGridItemScope,
        index: Int,
        composer: Composer,
        changed: Int,
    ) {
        sourceInformation(composer, "C464@19670L22:LazyGridDsl.kt#7791vq")
        var changed = changed
        // When the caller has left the item bits unset, store 0b0100 if the composer reports item
        // changed, else 0b0010.
        if (changed and 0b0110 == 0) {
            changed = changed or when {
                composer.changed(item) -> 0b0100
                else -> 0b0010
            }
        }
        if (changed and 0b00110000 == 0) {
            changed = changed or when {
                composer.changed(index) -> 0b00100000
                else -> 0b00010000
            }
        }
        // The body runs unless the masked bits equal 0b10010010 and the composer may skip. For
        // example, changed 0 becomes 0b00010010 after the checks above, which is not that pattern,
        // so the body runs.
        if (changed and 0b10010011 != 0b10010010 || !composer.skipping) {
            if (isTraceInProgress()) {
                traceEventStart(
                    699646206,
                    changed,
                    -1,
                    "androidx.compose.foundation.lazy.grid.items.<anonymous> (LazyGridDsl.kt:464)"
                )
            }

            val data = items[index]
            composer.startReplaceGroup(-1396664067)
            sourceInformation(composer, "C*305@14292L956,302@14111L1176:AlbumViewSheet.kt#6s2d10")
            val viewModel = viewModel
            composer.startReplaceGroup(1756067210)
            sourceInformation(composer, "CC(remember):AlbumViewSheet.kt#9igjgp")
            val value = composer.changedInstance(data) or
                    composer.changedInstance(coroutineScope) or
                    composer.changed(onSelect)
            var rememberedValue = composer.rememberedValue()
            // The handler is rebuilt when any input changed or the slot is still Empty, so the
            // stored lambda captures the current data and onSelect.
            if (value || rememberedValue === Composer.Companion.Empty) {
                rememberedValue = {
                    if (data.isVideo && data.durationMs < 1_000L) {
                        coroutineScope.launch {
                            snackbarHostState.showSnackbar("The clips can't be less than 1 second")
                        }
                    } else {
                        onSelect(data.uri, data.isVideo)
                    }
                }
                composer.updateRememberedValue(rememberedValue)
            }
            composer.endReplaceGroup()

            SheetGridCell(
                data = data,
                viewModel = viewModel,
                onClick = rememberedValue as () -> Unit,
                composer = composer,
                changed = 0
            )

            composer.endReplaceGroup()

            if (isTraceInProgress()) {
                traceEventEnd()
            }
        } else {
            // Nothing changed and skipping is allowed, so the cell keeps its earlier output.
            composer.skipToGroupEnd()
        }
    }

}
