/*
 * Builds the per-index lambda for a lazy task list: it takes the task at the index, picks corners
 * from its place in the section, marks it processing when the state's processingTaskId equals its
 * id, and passes a remembered tap action to TaskItem.
 */
package com.jalvomex.editor.slideshow.songs.record.album.ui.pointstask

import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

// Lazy list item that shows one task of a section, with corners chosen by its position
private fun indexedItemContent(
    items: List<PointsTask>,
    section: PointsTaskSection,
    viewModel: PointsTaskViewModel,
    uiStateDelegate: State<PointsTaskUiState>
): @Composable LazyItemScope.(Int) -> Unit = { index ->
    val task = items[index]
    val cornerType = when {
        // Checked first, so a one-task section gets ALL rather than TOP.
        section.tasks.size == 1 -> TaskCellCornerType.ALL
        index == 0 -> TaskCellCornerType.TOP
        // With three tasks, index 2 is BOTTOM and index 1 is MIDDLE.
        index == section.tasks.size - 1 -> TaskCellCornerType.BOTTOM
        else -> TaskCellCornerType.MIDDLE
    }

    val processingTaskId = uiStateDelegate.value.processingTaskId
    val isProcessing = processingTaskId != null && processingTaskId == task.id
    val onTapAction = remember(viewModel, task) {
        TaskTapAction(viewModel, task)
    }

    TaskItem(
        task,
        cornerType,
        isProcessing,
        onTapAction,
        Modifier.padding(horizontal = 20.dp)
    )
}
