/*
 * Binds one video to the delete callback, so the callback needs no argument.
 */
package com.jalvomex.editor.slideshow.songs.record.album.ui.studio

private class AiVideoGridDeleteClick(
    private val onDeleteClick: (AiVideoModel) -> Unit,
    private val video: AiVideoModel,
) : () -> Unit by { onDeleteClick(video) }
