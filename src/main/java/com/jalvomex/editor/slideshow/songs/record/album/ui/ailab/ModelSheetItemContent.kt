/*
 * Draws the AiModelItem at a lazy-list index as a ModelItemRow, and a click on the row rewrites
 * the shared localModels state.
 */
package com.jalvomex.editor.slideshow.songs.record.album.ui.ailab

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

internal class ModelSheetItemContent(
  private val items: List<Any?>,
  private val localModels: MutableState<List<AiModelItem>>,
) {
  @Composable
  operator fun invoke(
    scope: LazyItemScope,
    index: Int,
  ) {
    val item = items[index] as AiModelItem
    ModelItemRow(
      item = item,
      onClick = {
        // Only the tapped model stays selected
        val current = localModels.value
        localModels.value = current.map {
          // Every model is matched by materialId. For example, with ids a, b, c and a tap on b,
          // the flags become false, true, false. The new list is assigned to the state so that
          // readers see the change.
          it.copy(isSelected = it.materialId == item.materialId)
        }
      },
    )
  }
}
