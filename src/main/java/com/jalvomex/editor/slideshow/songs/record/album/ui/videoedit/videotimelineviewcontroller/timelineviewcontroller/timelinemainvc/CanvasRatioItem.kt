package com.jalvomex.editor.slideshow.songs.record.album.ui.videoedit.videotimelineviewcontroller.timelineviewcontroller.timelinemainvc

import androidx.annotation.DrawableRes

import com.obsavel.libvideoeditorunity.YZPlayManagerProportionType

// ===== 画布比例配置 =====
internal data class CanvasRatioItem(
    val type: YZPlayManagerProportionType,
    @DrawableRes val normalRes: Int,
    @DrawableRes val selectedRes: Int,
    val imgW: Int,
    val imgH: Int,
) {
    // 按图片宽高比换算出高度为 65dp 时的宽度
    val itemWidthDp: Float get() = imgW.toFloat() / imgH * 65
}
