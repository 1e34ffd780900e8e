package com.obsavel.libvideoeditorunity

/*
* 蒙层特效
* */
enum class YZPlayerClipStickerMaskType(val value:Int){

    /**
     * None is 0, and the mask shapes use 1 to 5.
     */
    None(0),//无
    Cycle(0x1),//圆形
    Rectangle(0x2),//矩形
    Mirror(0x3),//镜像
    Line(0x4),//线
    Heart(0x5);//心形
}
