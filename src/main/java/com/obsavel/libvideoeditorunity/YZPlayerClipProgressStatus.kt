package com.obsavel.libvideoeditorunity

enum class YZPlayerClipProgressStatus{

    /**
     * Known comes before Start and marks the initial background render.
     */
    Known, //渲染初始BK
    Start ,//开始
    Working,//工作中
    End ,//结束
    Error//错误

}
