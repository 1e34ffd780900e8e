/*
 * Lists the upload, progress and download stages of a loading display for AI generation.
 */
package com.jalvomex.editor.slideshow.songs.record.album.ui.common.loading

enum class AiGenerateLoadingPhase {
    UPLOADING,
    PROGRESSING,
    DOWNLOADING,
}
