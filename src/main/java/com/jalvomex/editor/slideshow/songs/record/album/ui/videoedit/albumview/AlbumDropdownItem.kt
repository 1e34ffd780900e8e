/*
 * Renders one row of an album list: invoke takes items[index] and marks it selected when its id
 * matches currentAlbum. It passes the album to SheetAlbumDropdownItem with viewModel and a
 * remembered click handler that calls onAlbumSelected with that album. Flags for scope and index
 * decide whether the body runs inside paired replace groups or skips to the group end.
 */
package com.jalvomex.editor.slideshow.songs.record.album.ui.videoedit.albumview

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composer
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.sourceInformation
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart

class AlbumDropdownItem(
    private val items: List<AlbumItem>,
    private val currentAlbum: AlbumItem?,
    private val viewModel: AlbumViewViewModel,
    private val onAlbumSelected: (AlbumItem) -> Unit,
) : Function4<LazyItemScope, Int, Composer, Int, Unit> {

    override fun invoke(
        scope: LazyItemScope,
        index: Int,
        composer: Composer,
        changed: Int,
    ) {
        sourceInformation(composer, "C152@7074L22:LazyDsl.kt#428nma")
        var changed = changed
        // When the caller left these bits unset, store 0b0100 if the composer reports scope
        // changed, else 0b0010.
        if (changed and 0b0110 == 0) {
            changed = changed or if (composer.changed(scope)) 0b0100 else 0b0010
        }
        if (changed and 0b00110000 == 0) {
            changed = changed or if (composer.changed(index)) 0b00100000 else 0b00010000
        }
        if (changed and 0b10010011 != 0b10010010 || !composer.skipping) {
            if (isTraceInProgress()) {
                traceEventStart(
                    -632812321,
                    changed,
                    -1,
                    "androidx.compose.foundation.lazy.items.<anonymous> (LazyDsl.kt:152)"
                )
            }

            val album = items[index]
            composer.startReplaceGroup(-1420532151)
            sourceInformation(composer, "C*617@25954L26,613@25743L260:AlbumViewSheet.kt#6s2d10")
            // A null currentAlbum selects no row; otherwise every row whose id equals
            // currentAlbum.id is selected, so duplicate ids all show selected.
            val selected = currentAlbum != null && album.id == currentAlbum.id
            val viewModel = viewModel
            composer.startReplaceGroup(-184364432)
            sourceInformation(composer, "CC(remember):AlbumViewSheet.kt#9igjgp")
            val value = composer.changed(onAlbumSelected) or composer.changedInstance(album)
            var rememberedValue = composer.rememberedValue()
            // The handler is rebuilt when onAlbumSelected or album changes, or when the slot is
            // still Empty.
            if (value || rememberedValue === Composer.Companion.Empty) {
                rememberedValue = { onAlbumSelected(album) }
                composer.updateRememberedValue(rememberedValue)
            }
            composer.endReplaceGroup()

            SheetAlbumDropdownItem(
                album = album,
                selected = selected,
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
            // Skipped rows keep their earlier output.
            composer.skipToGroupEnd()
        }
    }

}
