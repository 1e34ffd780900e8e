package com.obsavel.libvideoeditorunity

enum class YZPlayerClipDefultAnimation{
    /**
     * Each entry is named start position to end position.
     */
    None, // 无默认动画
    Center, // 消失 to 中间
    Left, // 左侧 to 左侧
    Right, // 右侧 to 右侧
    Up, // 上方 to 上方
    Down, // 下方 to 下方
    LeftUp, // 左上 to 左上
    LeftDown, // 左下 to 左下
    RightUp, // 右上 to 右上
    RightDown; // 右下 to 右下

}
