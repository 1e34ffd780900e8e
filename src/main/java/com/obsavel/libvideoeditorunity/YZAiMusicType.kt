package com.obsavel.libvideoeditorunity

/*
* 音乐类型 0为默认音乐 1为Material对接音乐(素材库音乐)  2为CreateOnline生成结果(对接Create Online服务)
* */
enum class YZAiMusicType(val value:Int){
    /**
     * The value ints 0, 1 and 2 match the codes listed above.
     */
    None(0),
    Material(1),
    CreateOnline(2);
}
