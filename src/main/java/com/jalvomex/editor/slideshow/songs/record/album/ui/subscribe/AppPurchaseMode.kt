/*
 * Enumerates seven purchase modes, each holding a fixed eventNameStr, e.g. TEXT_TO_VIDEO gives
 * "textToVideo".
 */
package com.jalvomex.editor.slideshow.songs.record.album.ui.subscribe

enum class AppPurchaseMode(val eventNameStr: String) {
    GUIDE("guide"),
    SETTING("setting"),
    STUDIO("studio"),
    FUNCTION("function"),
    POINTS("points"),
    TEXT_TO_VIDEO("textToVideo"),
    OTHER("other")
}
