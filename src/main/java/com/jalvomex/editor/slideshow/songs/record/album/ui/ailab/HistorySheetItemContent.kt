/*
 * Turns a lazy-list index into a HistoryItemRow. The entry is cast to HistoryPromptItem, and the
 * row's select, copy and delete actions pass that item to the matching constructor callbacks.
 */
package com.jalvomex.editor.slideshow.songs.record.album.ui.ailab

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import com.jalvomex.editor.slideshow.songs.record.album.analytic.analysis

internal class HistorySheetItemContent(
  private val items: List<Any?>,
  private val onSelect: Function1<HistoryPromptItem, Unit>,
  private val context: Context,
  private val onCopy: Function1<HistoryPromptItem, Unit>,
  private val onDelete: Function1<HistoryPromptItem, Unit>,
) {
  @Composable
  operator fun invoke(
    scope: LazyItemScope,
    index: Int,
  ) {
    // An entry at this index that is not a HistoryPromptItem throws ClassCastException, and the
    // scope parameter is unused.
    val item = items[index] as HistoryPromptItem
    HistoryItemRow(
      item = item,
      onSelect = {
        onSelect(item)
      },
      onCopy = {
        val clipboard =
          context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        clipboard.setPrimaryClip(ClipData.newPlainText("prompt", item.text))
        onCopy(item)
        analysis("文生视频_历史复制")
      },
      onDelete = {
        onDelete(item)
      },
    )
  }
}
