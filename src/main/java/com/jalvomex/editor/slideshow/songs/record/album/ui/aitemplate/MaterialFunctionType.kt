/*
 * Three function kinds a material can have: TEXT_TO_VIDEO, MAGIC_FX or UNKNOWN.
 */
package com.jalvomex.editor.slideshow.songs.record.album.ui.aitemplate

enum class MaterialFunctionType {
    TEXT_TO_VIDEO,
    MAGIC_FX,
    UNKNOWN
}
