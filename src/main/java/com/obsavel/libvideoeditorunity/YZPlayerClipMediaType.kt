package com.obsavel.libvideoeditorunity

enum class YZPlayerClipMediaType{
    Photo,
    Video,
    Music,
    Dub,
    Sound,
    Filter,
    Sticker,
    Subtitle, // 静态文字
    DynSubtitle, // 动态（逐帧）
    FxSubtitle, // 旋转文字
    Transition,  // 转场

    VideoOverlay, // 开源插件
    ImageOverlay, // 开源插件 图片

    Drawing,

    Fx,
    Mosica,
    WaterMark,

    /**
     * CustomFXWaterMark is the head watermark and CustomWaterMark is the tail watermark.
     */
    CustomFXWaterMark, // 特效水印（片头水印）

    CustomWaterMark, // 自定义水印（片尾水印）

    AIMusic,
    Audio,
    AudioSeperation,

}
