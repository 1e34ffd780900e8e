/*
 * Gives each AI video state a fixed integer code, 0 through 6 in declaration order.
 */
package com.jalvomex.editor.slideshow.songs.record.album.ui.studio

enum class AiVideoStatus(val value: Int) {
    FAILED(0),
    SUCCESS(1),
    PROCESSING(2),
    SENSITIVE(3),
    VIEWED(4),
    EXPIRED(5),
    TIMEOUT(6),
}
