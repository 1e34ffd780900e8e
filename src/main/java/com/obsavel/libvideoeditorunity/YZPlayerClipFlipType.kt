package com.obsavel.libvideoeditorunity

enum class YZPlayerClipFlipType{

    /**
     * None marks an invalid flip type, not a third direction.
     */
    None,       // 无效类型
    Vertical,  // 上下翻转
    Horizontal;// 左右翻转

}
