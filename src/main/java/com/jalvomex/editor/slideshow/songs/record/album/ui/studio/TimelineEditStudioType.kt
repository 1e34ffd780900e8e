/*
 * Two kinds of timeline item: a finished export or an unfinished draft.
 */
package com.jalvomex.editor.slideshow.songs.record.album.ui.studio

enum class TimelineEditStudioType {
    EXPORTED,
    DRAFT
}
