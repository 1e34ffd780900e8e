package com.obsavel.libvideoeditorunity

enum class YZPlayClipBKType{

    None,   // 无背景
    /**
     * Image covers both picture and video backgrounds.
     */
    Image,  // 图片和视频
    Color,  // 颜色
    Blur;   //模糊背景
}
