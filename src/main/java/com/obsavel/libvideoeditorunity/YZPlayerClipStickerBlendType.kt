package com.obsavel.libvideoeditorunity

enum class YZPlayerClipStickerBlendType(val value:Int) {
    /**
     * Values are explicit from 0 to 10, so reordering keeps the stored codes.
     */
    Normal(0),        //正常模式
    Superimposition(1), //叠加
    SoftLight(2),     //弱光
    Overlay(3),       //滤色
    StrongLight(4),   //强光
    Screen(5),        //屏幕
    Darken(6),        //加深
    Lighten(7),       //变浅
    ColorDodge(8),    //颜色减淡
    ColorBurn(9),     //颜色加深
    LinearBurn(10),


}
