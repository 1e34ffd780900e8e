/*
 * Renders one row of a lazy sound list by index. It looks up the SoundItem, works out whether the
 * sound is downloaded, downloading and how far along it is, and passes that with three click
 * callbacks to SoundListItem. Download state is read from three State holders on every invocation,
 * so the row recomposes with their latest values. The local-cache result and the callbacks are
 * kept in the composer's remembered slots and rebuilt only when their inputs change. Start and end
 * replace-group calls must stay paired and in this order, because remembered values are matched by
 * position.
 */
package com.jalvomex.editor.slideshow.songs.record.album.ui.videoedit.videoeditmusic

import android.content.Context
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composer
import androidx.compose.runtime.State
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.sourceInformation
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart

/**
 * Serves as the item content lambda of a lazy list, called with the item scope, the row index and
 * the composer.
 */
class SoundListItemContent(
    private val items: List<SoundItem>,
    private val viewModel: SoundListViewModel,
    private val context: Context,
    private val onSelectSound: (SoundItem) -> Unit,
    private val downloadedSoundIds: State<Set<Int>>,
    private val downloadingSoundIds: State<Set<Int>>,
    private val downloadingProgress: State<Map<Int, Float>>
) : Function4<LazyItemScope, Int, Composer, Int, Unit> {

    override fun invoke(
        it: LazyItemScope, index: Int, composer: Composer, changed: Int
    ) {
        sourceInformation(composer, "C152@7074L22:LazyDsl.kt#428nma")
        var dirty = changed
        if ((changed and 0x6) == 0) dirty = dirty or (if (composer.changed(it)) 0x4 else 0x2)
        if ((changed and 0x30) == 0) dirty = dirty or (if (composer.changed(index)) 0x20 else
            0x10
                )
        // Skip when neither the scope nor the index has changed
        if ((dirty and 0x93) == 0x92 && composer.skipping) {
            composer.skipToGroupEnd()
            return
        }
        if (isTraceInProgress()) traceEventStart(
            -0x25b7f321,
            dirty,
            -0x1,
            "androidx.compose.foundation.lazy.items.<anonymous> (LazyDsl.kt:152)"
                )
        // The index is used unchecked, so an index outside items throws IndexOutOfBoundsException.
        val item = items[index]
        composer.startReplaceGroup(0x3c7690e1)
        sourceInformation(
            composer,
            "C*130@5259L274,146@6158L676,157@6877L781,170@7701L34,141@5892L1870:SoundListScreen.kt#1qlcio"
                )
        val id = item.id
        composer.startReplaceGroup(-0x37db2ae7)
        sourceInformation(composer, "CC(remember):SoundListScreen.kt#9igjgp")
        val invalid0 = composer.changed(id)
        var cachedValue = composer.rememberedValue()
        // The cache lookup runs once per item id and again only when the id changes. A file cached
        // after the first check is not seen through this value, but isDownloaded still becomes
        // true once the id is in downloadedSoundIds.
        if (invalid0 || cachedValue === Composer.Companion.Empty) {
            cachedValue = MusicDownloader.getInstance().isLocalCached(
                context, MusicDownloadTask(item.id, item.downloadUrl, "sound")
                    )
            composer.updateRememberedValue(cachedValue)
        }
        val isLocalCached = cachedValue as Boolean
        composer.endReplaceGroup()
        // Any one source is enough. For example, with item.isDownloaded false and the id absent
        // from the set, a local cache hit still gives true.
        val isDownloaded =
            downloadedSoundIds.value.contains(item.id) || item.isDownloaded || isLocalCached
        val isDownloading =
            downloadingSoundIds.value.contains(item.id)
        // A missing progress entry, such as a download with no progress reported yet, is shown as
        // 0.
        val progress =
            downloadingProgress.value[item.id] ?: 0.0f
        composer.startReplaceGroup(-0x37dab8f5)
        sourceInformation(composer, "CC(remember):SoundListScreen.kt#9igjgp")
        val invalid =
            composer.changedInstance(viewModel) or composer.changed(item) or composer.changedInstance(
                context
                        ) or composer.changed(onSelectSound)
        val rememberedValue =
            composer.rememberedValue()
        val onSelect: Function0<Unit>
        // The callback is rebuilt when viewModel, item, context or onSelectSound changes, so it
        // never captures an outdated one.
        if (invalid || rememberedValue === Composer.Companion.Empty) {
            val value: Function0<Unit> =
                { viewModel.selectSound(item, context, onSelectSound) }
            composer.updateRememberedValue(value)
            onSelect = value
        } else onSelect = rememberedValue as Function0<Unit>
        composer.endReplaceGroup()
        composer.startReplaceGroup(-0x37da5eac)
        sourceInformation(composer, "CC(remember):SoundListScreen.kt#9igjgp")
        val invalid2 =
            composer.changed(isDownloaded) or composer.changedInstance(viewModel) or composer.changed(
                item
                        ) or composer.changedInstance(context) or composer.changed(
                isDownloading
                        )
        val rememberedValue2 =
            composer.rememberedValue()
        val onDownload: Function0<Unit>
        // isDownloaded and isDownloading are part of the key because the lambda captures their
        // values. Without them, a kept lambda could act on an outdated download state.
        if (invalid2 || rememberedValue2 === Composer.Companion.Empty) {
            val value2: Function0<Unit> =
                {
                    if (!isDownloaded && !isDownloading) {
                        viewModel.downloadSound(item, context)
                    }
                }
            composer.updateRememberedValue(value2)
            onDownload = value2
        } else onDownload = rememberedValue2 as Function0<Unit>
        composer.endReplaceGroup()
        composer.startReplaceGroup(-0x37d9fa97)
        sourceInformation(composer, "CC(remember):SoundListScreen.kt#9igjgp")
        val invalid3 =
            composer.changedInstance(viewModel) or composer.changed(item)
        val rememberedValue3 =
            composer.rememberedValue()
        val onPreview: Function0<Unit>
        // Only viewModel and item are captured, so only they invalidate the preview callback.
        if (invalid3 || rememberedValue3 === Composer.Companion.Empty) {
            val value3: Function0<Unit> =
                { viewModel.togglePreview(item) }
            composer.updateRememberedValue(value3)
            onPreview = value3
        } else onPreview = rememberedValue3 as Function0<Unit>
        composer.endReplaceGroup()
        SoundListItem(
            item,
            isDownloaded,
            isDownloading,
            progress,
            onSelect,
            onDownload,
            onPreview,
            composer,
            0x0,
            0x0
                )
        // Closes the group opened before the cache lookup; it must pair with that
        // startReplaceGroup call.
        composer.endReplaceGroup()
        if (isTraceInProgress()) traceEventEnd()
    }
}
