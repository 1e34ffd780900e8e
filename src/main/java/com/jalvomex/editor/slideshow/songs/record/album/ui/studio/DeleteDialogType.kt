/*
 * Three kinds of delete dialog: one exported video, one draft, or a batch.
 */
package com.jalvomex.editor.slideshow.songs.record.album.ui.studio

enum class DeleteDialogType {
    EXPORTED_VIDEO,
    DRAFT,
    BATCH,
}
