/*
 * Holds one parsed music entry: names, file path, ids, play mode and an optional trim range. clone
 * returns YZBaseModel's copy cast to this type and copies nothing deeper.
 */
package com.obsavel.libvideoeditorunity.datamodel

class YZParserDataMusic(
    var zh: String = "",/// 音乐的中文名
    var en: String = "",///	音乐的英文名
    var path: String = "",///	音乐的绝对路径
    var musicId: String = "",///	音乐id
    var id: String = "",/// 音乐叠加id
    var playMode: Int = 0,/// 音乐播放模式
    var isClipPlay: Int? = null,/// 是否外部导入音乐
    var trimStartTime: Int? = null,/// 音乐裁剪开始时长
    var trimEndTime: Int? = null,/// 音乐裁剪结束时长
    var musicType: Int? = null,/// 音乐类型
) : YZBaseModel() {

    @Throws(CloneNotSupportedException::class)
    override fun clone(): YZParserDataMusic {
        return super.clone() as YZParserDataMusic
    }
}
