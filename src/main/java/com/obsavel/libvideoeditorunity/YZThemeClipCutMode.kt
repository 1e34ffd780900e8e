package com.obsavel.libvideoeditorunity

/*
模板模式
* */
enum class YZThemeClipCutMode{
    /**
     * AutoLayout fills everything, while the other two keep only segments that have an end.
     */
    AutoLayout, //默认全部铺满
    CutClip ,//默认全部裁剪截取其中有end的有效片段：
    Custom//用户自定义中有end的有效片段
}
