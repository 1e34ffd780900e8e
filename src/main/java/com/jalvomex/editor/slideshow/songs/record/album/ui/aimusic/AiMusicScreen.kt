/*
 * Draws the AI music page from one uiState flow in AiMusicViewModel. The tab header and the pager
 * both follow uiState.currentTab, which changes only through viewModel.switchTab; swiping the
 * pager is turned off. The create button builds a request from the current tab's texts and hands
 * it to onCreate. A separate event flow delivers results to onOpenExport. Overlays for AI lyric
 * writing, job loading, the guide and the points alert are drawn over the page in that order, each
 * while its uiState flag or value is set. The screen itself remembers only the on-screen bounds of
 * the inspire chips and the text input.
 */
package com.jalvomex.editor.slideshow.songs.record.album.ui.aimusic

import android.widget.Toast
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.pager.HorizontalPager
import androidx.compose.foundation.pager.rememberPagerState
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TextField
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.layout.boundsInRoot
import androidx.compose.ui.layout.onGloballyPositioned
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.jalvomex.editor.slideshow.songs.record.album.ui.aimusic.model.AiMusicGenerateReqModel
import com.jalvomex.editor.slideshow.songs.record.album.ui.aimusic.model.AiMusicGenerateReqType
import com.jalvomex.editor.slideshow.songs.record.album.ui.aimusic.model.AiMusicGenerateType
import com.jalvomex.editor.slideshow.songs.record.album.ui.aimusic.model.TextInputHistoryState
import com.jalvomex.editor.slideshow.songs.record.album.ui.common.loading.AiMusicLoadingOverlay

/**
 * AI music page: the instrumental and lyrics tabs of [AiMusicViewModel], the create button with
 * its points cost, the loading overlay of a running job, the first-use guide and the alerts.
 * A finished song opens the result page through [onOpenExport].
 */
@Composable
fun AiMusicScreen(
    viewModel: AiMusicViewModel,
    onBack: () -> Unit,
    onOpenExport: (AiMusicGenerateReqModel) -> Unit,
    onOpenListTab: () -> Unit,
) {
    // Used to resolve the string resource ids given to toast.
    val context = LocalContext.current
    // The State holder is kept for the pager pages, while uiState is the snapshot this composable
    // reads. Reading .value here means any uiState change recomposes the whole screen.
    val uiStateDelegate = viewModel.uiState.collectAsState()
    val uiState = uiStateDelegate.value
    // Root-coordinate bounds of the inspire chip group and the text input. They start null until
    // the first layout and are remembered here so the pager page can fill them in and share them.
    val inspireChipBounds = remember { mutableStateOf<Rect?>(null) }
    val textInputBounds = remember { mutableStateOf<Rect?>(null) }
    // The pager opens on the current tab's ordinal and has one page per AiMusicGenerateType entry.
    val pagerState = rememberPagerState(initialPage = uiState.currentTab.ordinal) { AiMusicGenerateType.entries.size }
    // The view model owns the tab: each change to currentTab animates the pager to that page, and
    // since user swiping is disabled the pager never changes the tab itself.
    LaunchedEffect(uiState.currentTab) { pagerState.animateScrollToPage(uiState.currentTab.ordinal) }
    // Request events go to AiMusicSuccessCollector together with onOpenExport. Keying on viewModel
    // keeps the collection alive through recomposition.
    LaunchedEffect(viewModel) { viewModel.reqEventFlow.collect(AiMusicSuccessCollector(onOpenExport)) }
    // Takes a string resource id, not text. It is passed to onCreate so the view model can show
    // messages without holding a Context.
    val toast: (Int) -> Unit = { Toast.makeText(context, context.getString(it), Toast.LENGTH_SHORT).show() }

    Box(Modifier.fillMaxSize().background(Color(0xFF0A0A0A))) {
        Column(Modifier.fillMaxSize().statusBarsPadding().navigationBarsPadding()) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                // Back is left entirely to the caller's onBack.
                IconButton(onClick = onBack) { BackIcon() }
                // One button per tab in enum order. INSTRUMENTAL is labelled "Instrumental", and
                // every other value is labelled "Lyrics".
                AiMusicGenerateType.entries.forEach { tab ->
                    TextButton(onClick = { viewModel.switchTab(tab) }) {
                        Text(
                            if (tab == AiMusicGenerateType.INSTRUMENTAL) "Instrumental" else "Lyrics",
                            color = if (tab == uiState.currentTab) Color.White else Color.White.copy(alpha = 0.5f),
                        )
                    }
                }
                // Opening the list is left to the caller's onOpenListTab, and this label is always
                // dimmed.
                TextButton(onClick = onOpenListTab) { Text("My music", color = Color.White.copy(alpha = 0.5f)) }
            }
            // weight(1f) gives the pager all the height between the header row and the create
            // button. Pages change only through the animation above.
            HorizontalPager(state = pagerState, userScrollEnabled = false, modifier = Modifier.weight(1f)) { page ->
                AiMusicPagerPage(viewModel, context, uiStateDelegate, inspireChipBounds, textInputBounds, page)
            }
            TextButton(
                enabled = uiState.isCreateEnabled,
                onClick = {
                    val reqType = when (uiState.currentTab) {
                        AiMusicGenerateType.INSTRUMENTAL -> AiMusicGenerateReqType.Instrumental(uiState.instrumentDescHistory.currentText)
                        AiMusicGenerateType.LYRICS_MODE -> AiMusicGenerateReqType.LyricsMode(
                            uiState.lyricsSongDescHistory.currentText, uiState.lyricsHistory.currentText,
                        )
                    }
                    viewModel.onCreate(reqType, toast)
                },
                modifier = Modifier.fillMaxWidth().padding(24.dp).clip(RoundedCornerShape(26.dp))
                    .background(if (uiState.isCreateEnabled) Color(0xFF7A28F4) else Color(0xFF2F3039)),
            ) {
                // The cost is shown only when isPointsCostVisible is true; for example, a cost
                // text of "20" gives "Create · 20".
                Text(if (uiState.isPointsCostVisible) "Create · ${uiState.pointsCostText}" else "Create", color = Color.White)
            }
        }
        // While AI lyric writing runs, a half-dark layer with a centred spinner covers the page,
        // and its pointer input goes to aiWritingLoadingPointerHandler.
        if (uiState.isLyricsWriting) {
            Box(
                Modifier.fillMaxSize().background(Color.Black.copy(alpha = 0.5f)).pointerInput(Unit, aiWritingLoadingPointerHandler),
                contentAlignment = Alignment.Center,
            ) { CircularProgressIndicator() }
        }
        // A non-null loading phase shows the shared loading overlay. Both its back action and its
        // background action call dismissLoading, so they behave the same here.
        uiState.loadingPhase?.let { phase ->
            AiMusicLoadingOverlay(phase = phase, onBack = viewModel::dismissLoading, onGoBackground = viewModel::dismissLoading)
        }
        // onDismissRequest is empty, so tapping outside or pressing back leaves the guide open;
        // only Next moves it forward. The step is shown as ordinal plus one out of 4, so ordinal 0
        // shows "Guide 1/4".
        if (uiState.showGuide) {
            AlertDialog(
                onDismissRequest = {},
                confirmButton = { TextButton(onClick = viewModel::guideNext) { Text("Next") } },
                text = { Text("Guide ${uiState.guideStep.ordinal + 1}/4") },
            )
        }
        // Retry calls retryLoadPointsConfigs and Cancel dismisses the alert. The alert stays open
        // for as long as the view model keeps showPointsTypeInvalidAlert true.
        if (uiState.showPointsTypeInvalidAlert) {
            AlertDialog(
                onDismissRequest = viewModel::dismissPointsTypeInvalidAlert,
                confirmButton = { TextButton(onClick = viewModel::retryLoadPointsConfigs) { Text("Retry") } },
                dismissButton = { TextButton(onClick = viewModel::dismissPointsTypeInvalidAlert) { Text("Cancel") } },
                text = { Text("Points configuration unavailable") },
            )
        }
    }
}

/** Instrumental tab: the style description with undo/redo/clear, and the inspire style chips. */
@Composable
fun AiMusicInstrumentPanel(
    instrumentDescHistory: TextInputHistoryState,
    instrumentSelectedInspireIndex: Int?,
    inspireStyleResIds: List<Pair<Int, Int>>,
    onInstrumentDescChange: (String) -> Unit,
    onInstrumentDescUndo: () -> Unit,
    onInstrumentDescRedo: () -> Unit,
    onInstrumentDescClear: () -> Unit,
    onInstrumentInspireItemClick: (Int, String) -> Unit,
    onInspireChipBoundsSet: (Rect) -> Unit,
    onTextInputBoundsSet: (Rect) -> Unit,
) {
    // verticalScroll lets the field and the chips scroll when together they are taller than the
    // page.
    Column(Modifier.fillMaxSize().verticalScroll(rememberScrollState()).padding(16.dp)) {
        // The modifier applies only to the text field, and it reports the field's root-coordinate
        // bounds through onTextInputBoundsSet each time the field is laid out or moved.
        HistoryTextField(
            instrumentDescHistory, "Describe the music", onInstrumentDescChange, onInstrumentDescUndo,
            onInstrumentDescRedo, onInstrumentDescClear,
            Modifier.onGloballyPositioned { onTextInputBoundsSet(it.boundsInRoot()) },
        )
        // The chip group reports its bounds the same way, through onInspireChipBoundsSet.
        InspireChips(inspireStyleResIds, instrumentSelectedInspireIndex, onInstrumentInspireItemClick,
            Modifier.onGloballyPositioned { onInspireChipBoundsSet(it.boundsInRoot()) })
    }
}

/** Lyrics tab: the lyrics (with AI writing) and the optional song style. */
@Composable
fun AiMusicLyricsModePanel(
    lyricsHistory: TextInputHistoryState,
    lyricsSongDescHistory: TextInputHistoryState,
    lyricsSelectedInspireIndex: Int?,
    inspireStyleResIds: List<Pair<Int, Int>>,
    isLyricsWriting: Boolean,
    onLyricsChange: (String) -> Unit,
    onLyricsUndo: () -> Unit,
    onLyricsRedo: () -> Unit,
    onLyricsClear: () -> Unit,
    onSongDescChange: (String) -> Unit,
    onSongDescUndo: () -> Unit,
    onSongDescRedo: () -> Unit,
    onSongDescClear: () -> Unit,
    onLyricsInspireItemClick: (Int, String) -> Unit,
    onAiWriteLyrics: (String) -> Unit,
) {
    // Unlike the instrumental panel, nothing in this panel reports its bounds.
    Column(Modifier.fillMaxSize().verticalScroll(rememberScrollState()).padding(16.dp)) {
        HistoryTextField(lyricsHistory, "Lyrics", onLyricsChange, onLyricsUndo, onLyricsRedo, onLyricsClear)
        // AI write sends the current lyrics text as its input. It is disabled while writing runs,
        // so no second request can start before the first ends.
        TextButton(onClick = { onAiWriteLyrics(lyricsHistory.currentText) }, enabled = !isLyricsWriting) { Text("AI write") }
        // The song style field is a second history field with its own undo, redo and clear
        // callbacks, separate from the lyrics history.
        HistoryTextField(lyricsSongDescHistory, "Song style", onSongDescChange, onSongDescUndo, onSongDescRedo, onSongDescClear)
        // Tapping a chip here goes to onLyricsInspireItemClick, which is separate from the
        // instrumental panel's chip callback.
        InspireChips(inspireStyleResIds, lyricsSelectedInspireIndex, onLyricsInspireItemClick)
    }
}

/**
 * Draws the field and its button row as two siblings, so the caller's Column stacks them. The
 * state only provides the text and the undo/redo flags, and every change goes out through the
 * callbacks.
 */
@Composable
private fun HistoryTextField(
    history: TextInputHistoryState,
    hint: String,
    onChange: (String) -> Unit,
    onUndo: () -> Unit,
    onRedo: () -> Unit,
    onClear: () -> Unit,
    modifier: Modifier = Modifier,
) {
    // The modifier is applied to the field alone, so position callbacks passed in measure only the
    // field and not the buttons.
    TextField(
        value = history.currentText,
        onValueChange = onChange,
        modifier = modifier.fillMaxWidth().heightIn(min = 100.dp),
        placeholder = { Text(hint) },
    )
    Row {
        TextButton(onClick = onUndo, enabled = history.canUndo) { Text("Undo") }
        TextButton(onClick = onRedo, enabled = history.canRedo) { Text("Redo") }
        // Clear is enabled only while the current text is not empty.
        TextButton(onClick = onClear, enabled = history.currentText.isNotEmpty()) { Text("Clear") }
    }
}

/** Preset styles: a chip shows the title; a tap puts the style's description in the field. */
@Composable
private fun InspireChips(
    styles: List<Pair<Int, Int>>,
    selectedIndex: Int?,
    onClick: (Int, String) -> Unit,
    modifier: Modifier = Modifier,
) {
    // The context is captured so that the description string can be looked up when a chip is
    // tapped, while stringResource resolves the title during composition.
    val context = LocalContext.current
    FlowRow(modifier.padding(vertical = 8.dp), horizontalArrangement = Arrangement.spacedBy(8.dp)) {
        // Each style is a pair of string resource ids: the first is the title shown, and the
        // second is the description passed to onClick along with the index.
        styles.forEachIndexed { index, (titleRes, descRes) ->
            val selected = index == selectedIndex
            Text(
                stringResource(titleRes),
                color = if (selected) Color.Black else Color.White,
                fontSize = 13.sp,
                modifier = Modifier.padding(bottom = 8.dp).clip(RoundedCornerShape(14.dp))
                    .background(if (selected) Color.White else Color(0xFF2F3039))
                    .clickable { onClick(index, context.getString(descRes)) }
                    .padding(horizontal = 12.dp, vertical = 6.dp),
            )
        }
    }
}
