package com.obsavel.libvideoeditorunity

/*
*码率
 */
enum class YZBitMode{

    /**
     * None is last, so its ordinal 3 follows the three real levels.
     */
    Low, // 低
    Middle, // 中
    High, // 高
    None; // 无效

}
