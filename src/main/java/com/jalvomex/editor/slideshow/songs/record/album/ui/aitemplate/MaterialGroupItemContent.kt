/*
 * Renders the card at index i and remembers its click lambda, keyed on the callback and material,
 * so recompositions reuse it unless either changes.
 */
package com.jalvomex.editor.slideshow.songs.record.album.ui.aitemplate

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember

@Composable
fun LazyItemScope.MaterialGroupItemContent(
    items: List<MaterialModel>,
    i: Int,
    onMaterialClick: (MaterialModel) -> Unit,
) {
    val material = items[i]
    val onClick: () -> Unit = remember(
        onMaterialClick,
        material
    )
    {
        ({ onMaterialClick(material) })
    }
    MaterialCard(
        material,
        onClick
    )
}
