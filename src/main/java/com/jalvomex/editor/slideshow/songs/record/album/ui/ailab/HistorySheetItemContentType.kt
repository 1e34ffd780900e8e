/*
 * Maps a lazy-list index to the content type that the given function picks for the item at that
 * index.
 */
package com.jalvomex.editor.slideshow.songs.record.album.ui.ailab

internal class HistorySheetItemContentType(
  private val contentType: Function1<Any?, Any?>,
  private val items: List<Any?>,
) : Function1<Int, Any?> {
  override fun invoke(index: Int): Any? = contentType(items[index])
}
