package com.obsavel.libvideoeditorunity

// 1) Clip 反转的状态
//StateNONE=0, ///没有
//StateDONE, ///完成
//StateRESTORE ///完成后回复原状态
enum class YZPlayerClipReverseStatus{
    None ,//没有
    Done,//反转
    /**
     * Restore differs from None because the clip was reversed and then returned to its original
     * state.
     */
    Restore,// 恢复（反转自然恢复，编辑恢复原始状态）

}
