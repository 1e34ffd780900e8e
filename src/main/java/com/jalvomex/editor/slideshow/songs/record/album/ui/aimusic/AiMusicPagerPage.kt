package com.jalvomex.editor.slideshow.songs.record.album.ui.aimusic

import android.content.Context
import android.widget.Toast
import androidx.compose.foundation.pager.PagerScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import androidx.compose.ui.geometry.Rect
import com.jalvomex.editor.slideshow.songs.record.album.analytic.analysis

/**
 * Pager page content. Page 0 shows the instrument panel, page 1 the lyrics panel, and any other
 * index shows nothing. UI state is read here, so the page recomposes when the fields it reads
 * change.
 */
@Composable
fun PagerScope.AiMusicPagerPage(
    viewModel: AiMusicViewModel,
    context: Context,
    uiStateDelegate: State<AiMusicUiState>,
    inspireChipBoundsDelegate: MutableState<Rect?>,
    textInputBoundsDelegate: MutableState<Rect?>,
    page: Int,
) {
    val uiState = uiStateDelegate.value
    // Not keyed on anything, so each lambda keeps writing to the holder captured first.
    val onInspireChipBoundsSet = remember { { bounds: Rect -> inspireChipBoundsDelegate.value = bounds } }
    val onTextInputBoundsSet = remember { { bounds: Rect -> textInputBoundsDelegate.value = bounds } }
    when (page) {
        // Page 0: instrument mode
        0 -> AiMusicInstrumentPanel(
            instrumentDescHistory = uiState.instrumentDescHistory,
            instrumentSelectedInspireIndex = uiState.instrumentInspireIndex,
            inspireStyleResIds = uiState.instrumentInspireList,
            onInstrumentDescChange = viewModel::onInstrumentDescChanged,
            onInstrumentDescUndo = viewModel::undoInstrumentDesc,
            onInstrumentDescRedo = viewModel::redoInstrumentDesc,
            onInstrumentDescClear = viewModel::clearInstrumentDesc,
            onInstrumentInspireItemClick = viewModel::selectInstrumentInspire,
            onInspireChipBoundsSet = onInspireChipBoundsSet,
            onTextInputBoundsSet = onTextInputBoundsSet,
        )
        // Page 1: lyrics mode
        1 -> AiMusicLyricsModePanel(
            lyricsHistory = uiState.lyricsHistory,
            lyricsSongDescHistory = uiState.lyricsSongDescHistory,
            lyricsSelectedInspireIndex = uiState.lyricsInspireIndex,
            inspireStyleResIds = uiState.instrumentInspireList,
            isLyricsWriting = uiState.isLyricsWriting,
            onLyricsChange = viewModel::onLyricsChanged,
            onLyricsUndo = viewModel::undoLyrics,
            onLyricsRedo = viewModel::redoLyrics,
            onLyricsClear = viewModel::clearLyrics,
            onSongDescChange = viewModel::onLyricsSongDescChanged,
            onSongDescUndo = viewModel::undoLyricsSongDesc,
            onSongDescRedo = viewModel::redoLyricsSongDesc,
            onSongDescClear = viewModel::clearLyricsSongDesc,
            onLyricsInspireItemClick = viewModel::selectLyricsInspire,
            onAiWriteLyrics = { text -> writeLyrics(viewModel, context, text) },
        )
        else -> Unit
    }
}

// Logs the event, then starts AI lyric expansion; failures are shown as a toast from a string resource id.
private fun writeLyrics(model: AiMusicViewModel, context: Context, it: String) {
    // The event is logged before the request starts, so it is counted whatever the outcome of
    // the request.
    analysis("AI音乐_歌词扩写")
    model.startAiWriteLyrics(it) { msg ->
        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show()
    }
}
