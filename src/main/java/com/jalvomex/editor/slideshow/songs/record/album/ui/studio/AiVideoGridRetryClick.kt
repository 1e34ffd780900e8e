/*
 * Binds one video to the retry callback as an action with no argument.
 */
package com.jalvomex.editor.slideshow.songs.record.album.ui.studio

private class AiVideoGridRetryClick(
    private val onRetryClick: (AiVideoModel) -> Unit,
    private val video: AiVideoModel,
) : () -> Unit by { onRetryClick(video) }
