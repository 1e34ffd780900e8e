/*
 * Formats a finished video's duration, padded, by reading the file at its thumbnailPath.
 */
package com.jalvomex.editor.slideshow.songs.record.album.ui.studio

import com.jalvomex.editor.slideshow.songs.record.album.util.VideoUtil

internal fun formatSuccessDuration(video: AiVideoModel): String {
    return VideoUtil.getFormattedVideoDurationPadded(video.thumbnailPath)
}
