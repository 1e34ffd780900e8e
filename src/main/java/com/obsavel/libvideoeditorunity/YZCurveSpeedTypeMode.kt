package com.obsavel.libvideoeditorunity

/*
* 曲线速度类型
* */
enum class YZCurveSpeedTypeMode{

    /**
     * Entries carry no explicit value, so any ordinal use depends on this order.
     */
    Custom, //换成曲线速度
    Montage,//蒙太奇
    Hero,//英雄
    Bullet,//子弹
    JumpCut,//跳剪
    FlashIn,//闪进
    FlashOut;//闪出
}
