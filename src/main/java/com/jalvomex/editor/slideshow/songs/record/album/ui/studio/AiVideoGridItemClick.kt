/*
 * Binds one video to the item click callback as an action with no argument.
 */
package com.jalvomex.editor.slideshow.songs.record.album.ui.studio

private class AiVideoGridItemClick(
    private val onItemClick: (AiVideoModel) -> Unit,
    private val video: AiVideoModel,
) : () -> Unit by { onItemClick(video) }
