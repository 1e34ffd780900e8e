package com.obsavel.libvideoeditorunity

/*
类型
* */
enum class YZPlayerClipStickerAnimationType{
    None,//无
    /**
     * Begin, Middle and End are the entry, middle and exit animation phases.
     */
    Begin,//入场动画
    Middle,//中场动画
    End; //出场动画
}
