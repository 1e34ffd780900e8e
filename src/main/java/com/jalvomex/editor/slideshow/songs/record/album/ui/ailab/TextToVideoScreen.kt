/*
 * Draws the text-to-video page entirely from TextToVideoViewModel. Each of the view model's flows
 * is collected as Compose state, and every user action calls a view-model method rather than
 * changing local state. Two one-shot event flows are collected in LaunchedEffects: one scrolls the
 * list to the top and one handles generation results. The Box draws the scrolling list first and
 * then, in order, the loading overlay, the template preview, the model and history sheets, and the
 * two alerts. Each of these appears only while its view-model flag or value is set. The only state
 * the screen owns is the list scroll position and a working copy of the model list while the model
 * sheet is open.
 */
package com.jalvomex.editor.slideshow.songs.record.album.ui.ailab

import android.widget.Toast
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.shape.RoundedCornerShape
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
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import coil3.compose.AsyncImage
import com.jalvomex.editor.slideshow.songs.record.album.ui.magicfx.crop.NavBarBackIcon

/**
 * White at 60% opacity, used for secondary text such as the dimmed model label and model
 * descriptions. It is internal, so other files in the module can use it too.
 */
internal val TextWhite60 = Color.White.copy(alpha = 0.6f)

/**
 * Text-to-video page: the prompt card (undo/redo, random, history, ratio, model), the generate
 * button with its points cost, the inspiration templates, and the sheets and alerts of
 * [TextToVideoViewModel].
 */
@Composable
fun TextToVideoScreen(viewModel: TextToVideoViewModel, onBack: () -> Unit, onHistory: () -> Unit) {
    // Captured once for the toasts shown by the generate button and the navigation collector.
    val context = LocalContext.current
    // The list state is hoisted here so that the scroll-to-top collector can move the list the
    // screen displays.
    val listState = rememberLazyListState()
    // Every flow becomes a Compose State. Most of them are passed on as State objects rather than
    // values, so this composable does not read them and does not recompose when they change; only
    // the child that reads .value does.
    val templates = viewModel.templates.collectAsState()
    val inputText = viewModel.inputText.collectAsState()
    val selectedRatio = viewModel.selectedAspectRatio.collectAsState()
    val isRatioExpanded = viewModel.isAspectRatioExpanded.collectAsState()
    val canSelectOneOne = viewModel.canSelectOneOne.collectAsState()
    val selectedModel = viewModel.selectedModel.collectAsState()
    val availableModels = viewModel.availableModels.collectAsState()
    val hasHistory = viewModel.hasHistory.collectAsState()
    val isOptimizing = viewModel.isOptimizing.collectAsState()
    val isRandomLoading = viewModel.isRandomLoading.collectAsState()
    val canUndo = viewModel.canUndo.collectAsState()
    val canRedo = viewModel.canRedo.collectAsState()
    val pointsCost = viewModel.pointsCostText.collectAsState()
    val loadingPhase = viewModel.loadingPhase.collectAsState()
    val previewTemplate = viewModel.previewTemplate.collectAsState()
    val showModelSheet = viewModel.showModelSheet.collectAsState()
    val showHistorySheet = viewModel.showHistorySheet.collectAsState()
    val historyGroups = viewModel.historyGroups.collectAsState()
    val showConcurrentLimit = viewModel.showConcurrentLimitAlert.collectAsState()
    val concurrentLimit = viewModel.concurrentLimitMaxCount.collectAsState()
    val showPointsTypeInvalid = viewModel.showPointsTypeInvalidAlert.collectAsState()

    // Keyed on viewModel, so collection survives recomposition and restarts only if a different
    // view model is passed in.
    LaunchedEffect(viewModel) { viewModel.scrollToTopEvent.collect(ScrollToTopCollector(listState)) }
    // Error events toast here; the activity opens the result page on success.
    LaunchedEffect(viewModel) { viewModel.generateEventFlow.collect(NavigationEventCollector({}, context)) }

    // The Box stacks the loading overlay on top of the list. The dialogs are AlertDialogs, which
    // open in their own windows.
    Box(Modifier.fillMaxSize().background(Color(0xFF0A0A0A))) {
        // statusBarsPadding keeps the header clear of the status bar while the dark background
        // still fills behind it.
        LazyColumn(Modifier.fillMaxSize().statusBarsPadding(), state = listState) {
            item {
                Row(verticalAlignment = Alignment.CenterVertically) {
                    // Back is left entirely to the caller's onBack.
                    IconButton(onClick = onBack) { NavBarBackIcon() }
                    Text("Text to video", color = Color.White, fontSize = 17.sp)
                }
            }
            item {
                // The input card receives the view model and the State holders, not unwrapped
                // values, so text and toggle changes recompose inside it instead of across this
                // whole screen.
                InputCardItem(
                    viewModel, inputText, selectedRatio, isRatioExpanded, canSelectOneOne, selectedModel,
                    availableModels, hasHistory, isOptimizing, isRandomLoading, canUndo, canRedo,
                )
            }
            item {
                // The cost is read inside this item only. An empty string or "0" shows a plain
                // "Generate"; any other value, such as "12", shows "Generate · 12".
                val cost = pointsCost.value
                TextButton(
                    onClick = { viewModel.onStartGenerate { Toast.makeText(context, it, Toast.LENGTH_SHORT).show() } },
                    modifier = Modifier.fillMaxWidth().padding(19.dp).clip(RoundedCornerShape(26.dp)).background(Color(0xFF7A28F4)),
                ) { Text(if (cost.isEmpty() || cost == "0") "Generate" else "Generate · $cost", color = Color.White) }
            }
            // Templates are paired into rows of two. An odd count leaves a final row of one; for
            // example, 5 templates give rows of 2, 2 and 1.
            val rows = templates.value.chunked(2)
            // One lazy item per row. The value TextToVideoItemRow returns is invoked with the item
            // scope and the row index.
            items(rows.size) { idx -> TextToVideoItemRow(rows, viewModel, isOptimizing)(this, idx) }
        }
        // While the loading phase is non-null, a dimmed full-screen layer covering the list shows
        // a spinner, the phase name and a button that calls dismissGenerateLoading.
        loadingPhase.value?.let { phase ->
            Column(
                Modifier.fillMaxSize().background(Color.Black.copy(alpha = 0.85f)).clickable(enabled = false) {},
                horizontalAlignment = Alignment.CenterHorizontally,
                verticalArrangement = Arrangement.Center,
            ) {
                CircularProgressIndicator()
                // The phase's enum name is shown lowercased with its underscores kept, so a name
                // A_B appears as a_b.
                Text(phase.name.lowercase(), color = Color.White, modifier = Modifier.padding(16.dp))
                TextButton(onClick = viewModel::dismissGenerateLoading) { Text("Run in background") }
            }
        }
        // A non-null previewTemplate opens a dialog showing that template's title and prompt.
        // Cancel and an outside tap both call dismissPreview.
        previewTemplate.value?.let { template ->
            AlertDialog(
                onDismissRequest = viewModel::dismissPreview,
                confirmButton = { TextButton(onClick = UseTemplateAction(viewModel, template, isOptimizing)) { Text("Use") } },
                dismissButton = { TextButton(onClick = viewModel::dismissPreview) { Text("Cancel") } },
                title = { Text(template.title) },
                text = { Text(template.prompt) },
            )
        }
        // This block leaves the composition when the flag turns false, which discards the working
        // copy below; each new opening starts again from availableModels.
        if (showModelSheet.value) {
            // A screen-side copy that row taps can change without touching the view model until OK
            // is pressed. Because it is keyed on availableModels, a new list from the view model
            // replaces the copy and drops any unconfirmed choice.
            val localModels = remember(availableModels.value) { mutableStateOf(availableModels.value) }
            AlertDialog(
                onDismissRequest = viewModel::dismissModelSheet,
                confirmButton = {
                    TextButton(onClick = {
                        localModels.value.firstOrNull { it.isSelected }?.let(viewModel::selectModel) ?: viewModel.dismissModelSheet()
                    }) { Text("OK") }
                },
                text = {
                    LazyColumn(Modifier.heightIn(max = 400.dp)) {
                        // Each row gets both the current list and its state holder, so a tap in
                        // the row can write a new list back into localModels.
                        items(localModels.value.size) { i -> ModelSheetItemContent(localModels.value, localModels)(this, i) }
                    }
                },
            )
        }
        if (showHistorySheet.value) {
            AlertDialog(
                onDismissRequest = viewModel::dismissHistorySheet,
                confirmButton = { TextButton(onClick = viewModel::dismissHistorySheet) { Text("Close") } },
                text = {
                    LazyColumn(Modifier.heightIn(max = 400.dp)) {
                        // Each date section adds one header item followed by one item per prompt,
                        // in the order historyGroups gives them.
                        historyGroups.value.forEach { section ->
                            item { HistoryDateHeader(section) }
                            items(section.prompts.size) { i ->
                                HistorySheetItemContent(
                                    section.prompts, viewModel::selectHistoryPrompt, context, {}, viewModel::deleteHistoryPrompt,
                                )(this, i)
                            }
                        }
                    }
                },
            )
        }
        // The limit is read when the text is drawn, so a limit of 3 reads "At most 3 generations
        // can run at once".
        if (showConcurrentLimit.value) {
            AlertDialog(
                onDismissRequest = viewModel::dismissConcurrentLimitAlert,
                confirmButton = { TextButton(onClick = viewModel::dismissConcurrentLimitAlert) { Text("OK") } },
                text = { Text("At most ${concurrentLimit.value} generations can run at once") },
            )
        }
        // Retry calls retryLoadPointsConfigs and Cancel dismisses. The alert stays on screen for
        // as long as the view model keeps showPointsTypeInvalidAlert true.
        if (showPointsTypeInvalid.value) {
            AlertDialog(
                onDismissRequest = viewModel::dismissPointsTypeInvalidAlert,
                confirmButton = { TextButton(onClick = viewModel::retryLoadPointsConfigs) { Text("Retry") } },
                dismissButton = { TextButton(onClick = viewModel::dismissPointsTypeInvalidAlert) { Text("Cancel") } },
                text = { Text("Points configuration unavailable") },
            )
        }
    }
}

/** The prompt editor with its tools: undo/redo/clear, random, history, ratio and model. */
@Composable
internal fun TextInputCard(
    inputText: String,
    selectedRatio: AspectRatio,
    isRatioExpanded: Boolean,
    canSelectOneOne: Boolean,
    selectedModel: AiModelItem?,
    isModelEnabled: Boolean,
    hasHistory: Boolean,
    isOptimizing: Boolean,
    isRandomLoading: Boolean,
    canUndo: Boolean,
    canRedo: Boolean,
    onInputTextChange: (String) -> Unit,
    onUndo: () -> Unit,
    onRedo: () -> Unit,
    onClear: () -> Unit,
    onHistoryClick: () -> Unit,
    onRandomClick: () -> Unit,
    onRatioExpandToggle: () -> Unit,
    onRatioSelected: (AspectRatio) -> Unit,
    onRatioCollapse: () -> Unit,
    onModelSelectorClick: () -> Unit,
    modifier: Modifier = Modifier,
) {
    // The rounded clip comes before the background, so the dark fill follows the 16 dp corners,
    // and the inner padding sits inside that fill.
    Column(modifier.clip(RoundedCornerShape(16.dp)).background(Color(0xFF1C1C1F)).padding(12.dp)) {
        // The field is disabled while isOptimizing is true, so the prompt cannot be edited until
        // optimization ends. Each keystroke goes straight to onInputTextChange, because the field
        // holds no text of its own.
        TextField(
            value = inputText,
            onValueChange = onInputTextChange,
            enabled = !isOptimizing,
            modifier = Modifier.fillMaxWidth().heightIn(min = 120.dp),
            placeholder = { Text("Describe your video") },
        )
        Row(horizontalArrangement = Arrangement.spacedBy(4.dp), verticalAlignment = Alignment.CenterVertically) {
            // Undo and Redo follow the caller's canUndo and canRedo flags. The card keeps no edit
            // history of its own.
            TextButton(onClick = onUndo, enabled = canUndo) { Text("Undo") }
            TextButton(onClick = onRedo, enabled = canRedo) { Text("Redo") }
            // Clear is enabled only when there is text to clear.
            TextButton(onClick = onClear, enabled = inputText.isNotEmpty()) { Text("Clear") }
            // Random is disabled while a random prompt is loading, so repeated taps cannot start a
            // second request.
            TextButton(onClick = onRandomClick, enabled = !isRandomLoading) { Text("Random") }
            // With no history, the History button is left out entirely rather than shown disabled.
            if (hasHistory) TextButton(onClick = onHistoryClick) { Text("History") }
        }
        Row(horizontalArrangement = Arrangement.spacedBy(8.dp), verticalAlignment = Alignment.CenterVertically) {
            // A single button shows the selected ratio's label: tapping it calls onRatioCollapse
            // when the list is expanded and onRatioExpandToggle otherwise.
            TextButton(onClick = if (isRatioExpanded) onRatioCollapse else onRatioExpandToggle) { Text(selectedRatio.label) }
            if (isRatioExpanded) {
                // When expanded, every AspectRatio is listed in declaration order, and tapping one
                // passes it to onRatioSelected.
                AspectRatio.entries.forEach { ratio ->
                    val enabled = ratio != AspectRatio.ONE_ONE || canSelectOneOne
                    TextButton(onClick = { onRatioSelected(ratio) }, enabled = enabled) { Text(ratio.label) }
                }
            }
            // The sheet loads the models when opened, so the selector stays clickable; it is only
            // dimmed while there is no choice yet.
            TextButton(onClick = onModelSelectorClick) {
                // With no model chosen, the label falls back to "Model".
                Text(selectedModel?.name ?: "Model", color = if (isModelEnabled) Color.White else TextWhite60)
            }
        }
    }
}

/** One inspiration template: its cover and title; the use action puts its prompt in the editor. */
@Composable
internal fun InspirationCard(
    template: InspirationTemplate,
    onClick: () -> Unit,
    onOptimizeClick: () -> Unit,
    modifier: Modifier = Modifier,
) {
    // A tap anywhere on the card calls onClick. The Use button inside handles its own taps, so
    // pressing it calls only onOptimizeClick.
    Column(modifier.clip(RoundedCornerShape(12.dp)).background(Color(0xFF1C1C1F)).clickable(onClick = onClick)) {
        // The cover is cropped to fill a 3:4 portrait box (width divided by height is 0.75), so
        // images of other shapes lose their edges rather than leaving gaps.
        AsyncImage(template.image, template.title, Modifier.fillMaxWidth().aspectRatio(0.75f), contentScale = ContentScale.Crop)
        // Long titles are cut to one line.
        Text(template.title, color = Color.White, fontSize = 13.sp, maxLines = 1, modifier = Modifier.padding(horizontal = 8.dp))
        TextButton(onClick = onOptimizeClick) { Text("Use") }
    }
}

/**
 * One selectable model row: its icon, name and optional description. A check mark is appended to
 * the name when item.isSelected is true, and a tap anywhere on the row calls onClick.
 */
@Composable
internal fun ModelItemRow(item: AiModelItem, onClick: () -> Unit) {
    Row(Modifier.fillMaxWidth().clickable(onClick = onClick).padding(8.dp), verticalAlignment = Alignment.CenterVertically) {
        // The icon is a 32 dp square with no content description, so accessibility services skip
        // it.
        AsyncImage(item.iconUrl, null, Modifier.height(32.dp).aspectRatio(1f))
        Column(Modifier.padding(horizontal = 8.dp)) {
            Text(item.name + if (item.isSelected) "  ✓" else "", color = Color.White)
            // The description line appears only when it is non-null and is limited to two lines.
            item.description?.let { Text(it, color = TextWhite60, fontSize = 12.sp, maxLines = 2) }
        }
    }
}

/**
 * One saved prompt. A tap on the row calls onSelect, while Copy and Delete are separate buttons
 * that call only their own callbacks.
 */
@Composable
internal fun HistoryItemRow(item: HistoryPromptItem, onSelect: () -> Unit, onCopy: () -> Unit, onDelete: () -> Unit) {
    Row(Modifier.fillMaxWidth().clickable(onClick = onSelect).padding(8.dp), verticalAlignment = Alignment.CenterVertically) {
        // weight(1f) gives the text whatever width the two buttons leave, so long prompts wrap to
        // at most two lines instead of pushing the buttons off screen.
        Text(item.text, color = Color.White, maxLines = 2, modifier = Modifier.weight(1f))
        TextButton(onClick = onCopy) { Text("Copy") }
        TextButton(onClick = onDelete) { Text("Delete") }
    }
}
