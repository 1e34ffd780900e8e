package com.obsavel.libvideoeditorunity

/*
* 导出类型
* */
enum class YZExportTypeMode{

    /**
     * Image exports a sequence of frame images, not a single picture.
     */
    Video, //视频
    Gif,  //GIF
    Image; //帧图序列

}
