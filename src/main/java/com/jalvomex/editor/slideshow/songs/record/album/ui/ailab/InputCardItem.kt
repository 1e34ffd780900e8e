/*
 * Binds the text-to-video input card inside a lazy list item: it unwraps each state holder into a
 * plain value for TextInputCard and wires each card event to a view model call. Because the values
 * are read here, a change in any of them recomposes this item.
 */
package com.jalvomex.editor.slideshow.songs.record.album.ui.ailab

import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

@Composable
internal fun LazyItemScope.InputCardItem(
    viewModel: TextToVideoViewModel,
    inputText: State<String>,
    selectedRatio: State<AspectRatio>,
    isRatioExpanded: State<Boolean>,
    canSelectOneOne: State<Boolean>,
    selectedModel: State<AiModelItem?>,
    availableModels: State<List<AiModelItem>>,
    hasHistory: State<Boolean>,
    isOptimizing: State<Boolean>,
    isRandomLoading: State<Boolean>,
    canUndo: State<Boolean>,
    canRedo: State<Boolean>,
) {
    // The card gets only plain values and callbacks, and its text edits and its undo, history,
    // random, ratio and model actions all go back to the view model.
    TextInputCard(
        inputText = inputText.value,
        selectedRatio = selectedRatio.value,
        isRatioExpanded = isRatioExpanded.value,
        canSelectOneOne = canSelectOneOne.value,
        selectedModel = selectedModel.value,
        isModelEnabled = availableModels.value.size > 1 || selectedModel.value != null,
        hasHistory = hasHistory.value,
        isOptimizing = isOptimizing.value,
        isRandomLoading = isRandomLoading.value,
        canUndo = canUndo.value,
        canRedo = canRedo.value,
        onInputTextChange = { viewModel.onInputTextChange(it) },
        onUndo = viewModel::performUndo,
        onRedo = viewModel::performRedo,
        onClear = viewModel::clearText,
        onHistoryClick = viewModel::openHistorySheet,
        onRandomClick = viewModel::randomPrompt,
        onRatioExpandToggle = viewModel::toggleAspectRatioExpanded,
        onRatioSelected = viewModel::selectAspectRatio,
        onRatioCollapse = viewModel::collapseAspectRatioExpanded,
        onModelSelectorClick = viewModel::openModelSheet,
        modifier = Modifier.padding(horizontal = 19.dp),
    )
}
