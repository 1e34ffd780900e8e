package com.obsavel.libvideoeditorunity

/**
 * Values start at 0x1, so no effect type maps to 0.
 */
enum class YZEffectType(val value:Int) {
    GlobalOverlay(0x1), //全局
    Transition(0x2), //转场
    Head(0x3),//头
    Tail(0x4),//尾部
    PIP(0x5),//画中画片段
    Text(0x6),//文字片段DynSubtitle
}
