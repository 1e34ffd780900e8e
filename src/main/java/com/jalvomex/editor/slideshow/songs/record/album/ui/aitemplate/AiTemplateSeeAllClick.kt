/*
 * Sends a See-all tap for its fixed group, with the context, to viewModel.onSeeAllClick, so each
 * group needs its own instance.
 */
package com.jalvomex.editor.slideshow.songs.record.album.ui.aitemplate

import android.content.Context

internal class AiTemplateSeeAllClick(
    private val viewModel: AiTemplateViewModel,
    private val context: Context,
    private val group: MaterialGroupModel,
) : () -> Unit {
    override fun invoke() {
        viewModel.onSeeAllClick(context, group)
    }
}
