package com.obsavel.libvideoeditorunity

/*
* AI音乐进度状态
* */
enum class YZAiMusicProgressStatus(val value:Int){

    /**
     * Values are explicit, so reordering entries leaves codes 0 to 5 unchanged.
     */
    None(0), // 默认
    Success(1),  //成功
    Loading(2),  //加载中
    Failed(3),  //失败
    Cancel(4),//取消
    Retry(5);

}
