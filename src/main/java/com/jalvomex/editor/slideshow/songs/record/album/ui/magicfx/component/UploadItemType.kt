package com.jalvomex.editor.slideshow.songs.record.album.ui.magicfx.component

/**
 * 上传项目类型
 */
enum class UploadItemType {
    ONE,        // 单张上传
    TWO_LEFT,   // 双图左侧
    TWO_RIGHT   // 双图右侧
}
