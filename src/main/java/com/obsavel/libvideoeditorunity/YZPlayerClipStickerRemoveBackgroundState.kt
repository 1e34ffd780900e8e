package com.obsavel.libvideoeditorunity

enum class YZPlayerClipStickerRemoveBackgroundState{

    /**
     * Cancel comes first, so ordinal 0 means cancelled rather than idle.
     */
    Cancel, //取消
    Loading,//加载中
    Success,//成功
    Failed//错误

}
