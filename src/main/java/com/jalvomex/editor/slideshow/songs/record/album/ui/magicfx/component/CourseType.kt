/*
 * Four constants with no attached data or ordering logic.
 */
package com.jalvomex.editor.slideshow.songs.record.album.ui.magicfx.component

/**
 * 教程类型枚举
 */
enum class CourseType {
    FUSION,
    FRAME,
    ELEMENT,
    FACE_SWAP
}
