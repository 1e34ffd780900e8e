package com.jalvomex.editor.slideshow.songs.record.album.ui.aimusic.model

/**
 * Defaults describe a failed request: netWorkStatus 2 (network failure) and requestType 1, so a
 * default-built record never reads as in progress or successful.
 */
data class AiMusicGenerateReqModel(
    val id: Long = 0L, //记录生成音乐的唯一标识id
    val generateType: AiMusicGenerateType = AiMusicGenerateType.INSTRUMENTAL,//生成音乐的风格类型：纯选风格、填写歌词
    val songStyle: String = "", // 音乐风格，歌曲风格名称(纯音乐：或者mood)
    val lyricsStr: String = "", //用户填写的歌词字符串(纯音乐：默认写[Instrumental]，多次请求使用记录)
    val requestType: Int = 1, //请求类型（1-输入style/mood，2-自定义歌词模式，3-纯音乐模式）
    val mckID: String = "", //发起请求时生成的mckId
    val netWorkStatus: Int = 2, // 1:请求中，2：网络连接失败，3:生成失败，4：生成成功
    val isClickSeeIt: Boolean = false,//是否点击过see it
    //一次请求能返回两首歌
    val musicTitle: String = "", //歌名（返回列表第一首）
    val musicImage: String = "", //音乐封面图（返回列表第一首）
    val musicUrl: String = "",//音乐下载地址（返回列表第一首）
    val musicUrlAlt: String = "",//音乐下载地址（返回列表第二首）
    //本地路径（用于记录是否下载完成）
    val musicLocalPath: String = "", //记录下载完成后mp3本地存储位置
    //临时缓存
    val tempLocalPath: String = ""  //记录正在下载mp3本地存储位置
)
