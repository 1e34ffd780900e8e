/*
 * Maps a lazy-list index to the key the given function derives from the item at that index.
 */
package com.jalvomex.editor.slideshow.songs.record.album.ui.ailab

internal class ModelSheetItemKey(
  private val key: Function1<Any?, Any?>,
  private val items: List<Any?>,
) : Function1<Int, Any?> {
  override fun invoke(index: Int): Any? = key(items[index])
}
