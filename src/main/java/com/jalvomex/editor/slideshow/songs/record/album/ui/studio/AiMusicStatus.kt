/*
 * Maps each AI music state to a fixed integer code.
 */
package com.jalvomex.editor.slideshow.songs.record.album.ui.studio

enum class AiMusicStatus(val value: Int) {
    FAILED(0),
    SUCCESS(1),
    PROCESSING(2),
}
