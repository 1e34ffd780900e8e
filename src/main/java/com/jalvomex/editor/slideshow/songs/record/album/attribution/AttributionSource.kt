/*
 * These are the known attribution sources with their stored strings. fromValue maps null or
 * unknown strings to null.
 */
package com.jalvomex.editor.slideshow.songs.record.album.attribution

enum class AttributionSource(val value: String) {
    UAC("uac"),
    ORGANIC("organic");

    companion object {
        fun fromValue(value: String?): AttributionSource? =
            entries.firstOrNull { it.value == value }
    }
}
