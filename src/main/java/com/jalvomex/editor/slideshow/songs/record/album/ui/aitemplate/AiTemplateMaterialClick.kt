/*
 * Forwards each tapped material, plus the held context, to viewModel.onMaterialClick, so one
 * instance serves all materials.
 */
package com.jalvomex.editor.slideshow.songs.record.album.ui.aitemplate

import android.content.Context

internal class AiTemplateMaterialClick(
    private val viewModel: AiTemplateViewModel,
    private val context: Context,
) : (MaterialModel) -> Unit {
    override fun invoke(material: MaterialModel) {
        viewModel.onMaterialClick(context, material)
    }
}
