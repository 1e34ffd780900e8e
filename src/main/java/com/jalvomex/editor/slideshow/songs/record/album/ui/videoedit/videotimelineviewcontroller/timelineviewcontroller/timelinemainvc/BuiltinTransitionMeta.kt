package com.jalvomex.editor.slideshow.songs.record.album.ui.videoedit.videotimelineviewcontroller.timelineviewcontroller.timelinemainvc

import androidx.annotation.DrawableRes
import androidx.annotation.StringRes

/**
 * 内置转场元数据
 *
 * @param id 转场 ID
 * @param name 转场名称
 * @param nameResId 转场显示名称字符串资源 ID
 * @param assetDir assets 目录下的子目录名
 * @param iconResId 转场图标资源 ID，可为 null
 */
internal data class BuiltinTransitionMeta(
    val id: Int,
    val name: String,
    @StringRes val nameResId: Int,
    val assetDir: String,
    @DrawableRes val iconResId: Int?
)
