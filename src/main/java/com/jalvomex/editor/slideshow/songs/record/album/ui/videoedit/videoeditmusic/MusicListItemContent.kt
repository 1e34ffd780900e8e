/*
 * Renders one row of the music list. It reads the shared state holders, works out that row's
 * download status and player values, and passes them with remembered callbacks to MusicListItem.
 * The download and expansion state is shared by all rows, while playback, trim and waveform state
 * apply only to the row whose id equals expandedId. User actions go back to viewModel or
 * onSelectMusic.
 */
package com.jalvomex.editor.slideshow.songs.record.album.ui.videoedit.videoeditmusic

import android.content.Context
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import kotlin.collections.emptyList

/**
 * The State fields are read inside invoke, so a change to any value they hold recomposes the rows
 * that read it.
 */
private class MusicListItemContent(
    private val items: List<MusicItem>,
    private val context: Context,
    private val viewModel: MusicListViewModel,
    private val onSelectMusic: (MusicItem) -> Unit,
    private val downloadingIds: State<Set<Int>>,
    private val downloadedIds: State<Set<Int>>,
    private val expandedId: State<Int>,
    private val downloadProgressMap: State<Map<Int, Float>>,
    private val isMusicPlaying: State<Boolean>,
    private val playProgress: State<Float>,
    private val vmTrimLeft: State<Float>,
    private val vmTrimRight: State<Float>,
    private val waveformData: State<List<Float>>
) {
    @Composable
    operator fun invoke(
        scope: LazyItemScope,
        index: Int
    ) {
        // index must lie within items, or the list lookup throws.
        val item = items[index]

        // The cache check runs once per item id and is kept across recompositions, so a file
        // cached later shows only through downloadedIds or item.isDownloaded.
        val isLocallyCached = remember(item.id) {
            val task = MusicDownloadTask(item.id, item.downloadUrl, "music")
            MusicDownloader.getInstance().isLocalCached(context, task)
        }

        // Downloading takes precedence: an id in both downloadingIds and downloadedIds shows as
        // Downloading. Otherwise any one of the three downloaded signals is enough.
        val downloadStatus = if (downloadingIds.value.contains(item.id)) {
            MusicDownloadStatus.Downloading
        } else if (item.isDownloaded || downloadedIds.value.contains(item.id) || isLocallyCached) {
            MusicDownloadStatus.Downloaded
        } else {
            MusicDownloadStatus.NotDownloaded
        }

        // Only the expanded row gets live playback, trim and waveform values. A collapsed item of
        // duration 30 shows play progress 0, trim 0 to 30 and an empty waveform.
        val expandedItemId = expandedId.value
        val isExpanded = expandedItemId == item.id
        val downloadProgress = downloadProgressMap.value[item.id] ?: 0f
        val isPlaying = isMusicPlaying.value && isExpanded
        val currentPlayProgress = if (isExpanded) playProgress.value else 0f
        val trimLeftValue = if (isExpanded) vmTrimLeft.value else 0f
        val trimRightValue = if (isExpanded) vmTrimRight.value else item.duration
        val audioWaveformData = if (isExpanded) waveformData.value else emptyList()

        // The key includes downloadStatus so the lambda is rebuilt when the status changes,
        // instead of acting on the status it first captured. While the status is Downloading, a
        // tap does nothing.
        val toggleCallback = remember(downloadStatus, item, context, viewModel) {
            {
                if (downloadStatus == MusicDownloadStatus.Downloaded) {
                    // The file path comes from the same task arguments used for the cache check.
                    val task = MusicDownloadTask(item.id, item.downloadUrl, "music")
                    val file = MusicDownloader.getInstance().getMusicFile(context, task)
                    viewModel.toggleExpand(item.id, file.absolutePath, item.duration)
                } else if (downloadStatus == MusicDownloadStatus.NotDownloaded) {
                    viewModel.startDownload(item)
                }
            }
        }

        val downloadCallback = remember(item, viewModel) {
            { viewModel.startDownload(item) }
        }

        val selectCallback = remember(item, onSelectMusic) {
            { onSelectMusic(item) }
        }

        // These callbacks are keyed only on viewModel because they need nothing from the item.
        val togglePreviewCallback = remember(viewModel) {
            { viewModel.toggleMusicPreview() }
        }

        val updateTrimLeftCallback = remember(viewModel) {
            { pos: Float -> viewModel.updateTrimLeft(pos) }
        }

        val updateTrimRightCallback = remember(viewModel) {
            { pos: Float -> viewModel.updateTrimRight(pos) }
        }

        // The Boolean argument is dropped, and only the position is forwarded.
        val seekToTrimCallback = remember(viewModel) {
            { pos: Float, _: Boolean -> viewModel.seekToTrimPosition(pos) }
        }

        MusicListItem(
            item = item,
            downloadStatus = downloadStatus,
            downloadProgress = downloadProgress,
            isExpanded = isExpanded,
            isMusicPlaying = isPlaying,
            playProgress = currentPlayProgress,
            trimLeft = trimLeftValue,
            trimRight = trimRightValue,
            waveformData = audioWaveformData,
            onToggleExpand = toggleCallback,
            onDownload = downloadCallback,
            onSelect = selectCallback,
            onTogglePreview = togglePreviewCallback,
            onTrimLeftChanged = updateTrimLeftCallback,
            onTrimRightChanged = updateTrimRightCallback,
            onSeekToTrim = seekToTrimCallback
        )
    }
}
