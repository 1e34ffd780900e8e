package com.obsavel.libvideoeditorunity

/*
类型
* */
enum class YZPlayerClipStickerType{
    /**
     * Normal precedes the three animated image formats APNG, GIF and WEBP.
     */
    Normal ,
    APNG,
    GIF,
    WEBP
    ;
}
