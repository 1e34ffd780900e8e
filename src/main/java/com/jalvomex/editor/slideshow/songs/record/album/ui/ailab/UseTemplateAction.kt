/*
 * A callback that applies its bound template's prompt through the view model.
 */
package com.jalvomex.editor.slideshow.songs.record.album.ui.ailab

import androidx.compose.runtime.State

internal class UseTemplateAction(
    private val viewModel: TextToVideoViewModel,
    private val template: InspirationTemplate,
    private val isOptimizing: State<Boolean>,
) : () -> Unit {
    override fun invoke() {
        // isOptimizing is read at click time, so clicks made while it is true are ignored.
        if (!isOptimizing.value) {
            viewModel.useInspirationPrompt(template)
        }
    }
}
