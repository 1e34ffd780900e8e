/*
 * Gives a key per index by passing items[index] to the key function.
 */
package com.jalvomex.editor.slideshow.songs.record.album.ui.ailab

internal class ItemKeyLambda(
    private val key: (Any?) -> Any,
    private val items: List<Any?>,
) : (Int) -> Any {
    override fun invoke(index: Int): Any = key(items[index])
}
