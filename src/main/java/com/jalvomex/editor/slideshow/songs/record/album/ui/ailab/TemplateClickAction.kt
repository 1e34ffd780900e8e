/*
 * A no-argument callback that forwards a click on its bound template to the view model.
 */
package com.jalvomex.editor.slideshow.songs.record.album.ui.ailab

internal class TemplateClickAction(
    private val viewModel: TextToVideoViewModel,
    private val template: InspirationTemplate,
) : () -> Unit {
    override fun invoke() {
        viewModel.onInspirationTemplateClick(template)
    }
}
