package com.obsavel.libvideoeditorunity

enum class YZPlayerClipSubTitleTextAliginType{

    /**
     * Normal is a separate option from Left, Center and Right.
     */
    Normal, //正常
    Left,//左侧
    Center, //中间
    Right, //右侧

}
