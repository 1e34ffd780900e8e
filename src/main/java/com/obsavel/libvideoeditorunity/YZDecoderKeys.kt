/*
 * Gathers the string keys under which decoded project and draft data is stored. Each value is
 * spelled exactly like its constant name, so changing a value changes which entry is read or
 * written. The explicit public modifiers repeat Kotlin's default visibility. Because const makes
 * each key a compile-time constant inlined at its use sites, callers must be recompiled after a
 * value changes.
 */
package com.obsavel.libvideoeditorunity

/*
* 解码数据key
* */
object YZDecoderKeys{

    //草稿箱模式 定制不同draft数据
    //创建的为新草稿箱 分类于旧草稿箱
    public
    /**
     * creatByDraft and fromeOldDraft are separate keys, so a draft can carry either marker without
     * the other.
     */
    const val creatByDraft = "creatByDraft"
    //素材截取
    public
    /**
     * trackHeader and trackHeaderFlag, like trackTail and trackTailFlag, are independent entries
     * rather than one nested value.
     */
    const val trackHeader = "trackHeader" //片头动态水印
    public
    const val trackTail = "trackTail" //片尾动态水印
    public
    const val trackHeaderFlag = "trackHeaderFlag"
    public
    const val trackTailFlag = "trackTailFlag"
    //操作
    public
    /**
     * videoArray and mainTrackVideoArray are distinct keys, so the editable track list and its
     * restore copy are stored under different entries.
     */
    const val videoArray = "videoArray" // 视频数组（编辑页面使用，构造Track）
    public
    const val mainTrackVideoArray = "mainTrackVideoArray" // 原始主轨道数据（恢复使用）
    public
    const val warterMarkArray = "warterMarkArray" // 固定水印
    public
    const val customWarterMarkArray = "customWarterMarkArray" // 自定义水印（全局滤镜）


    public
    const val dubArray = "dubArray" // 配音

    public
    const val proportionType = "proportionType" //比例模式

    public
    const val timelineType = "timelineType" //编辑模式



    //全局参数
    public
    const val viewAspect = "viewAspect"
    public
    const val transitionArray = "transitionArray" // 转场
    public
    const val stickerArray = "stickerArray"
    public
    const val mosaicArray = "mosaicArray"
    public
    const val pipTextArray = "pipTextArray"
    public
    const val overlayVideoArray = "overlayVideoArray"
    public
    const val drawingStickerArray = "drawingStickerArray"
    public
    const val fxArray = "fxArray"
    public
    const val fxSubTitleArray = "fxSubTitleArray"
    public
    const val dynSubTitleArray = "dynSubTitleArray"
    public
    const val subTitleArray = "subTitleArray"
    public
    const val soundArray = "soundArray" // 音效
    public
    const val musicArray = "musicArray" // 音乐，对应草稿箱的 Audio
    public
    const val headEffect = "headEffect" // 片头特效
    public
    const val tailEffect = "tailEffect" // 片尾特效
    public
    const val globalEffect = "globalEffect" // 全局特效
    public
    /**
     * Despite its trailing bitrate note, useBestModel is a different key from exportBitrate, and
     * each is read on its own.
     */
    const val useBestModel = "useBestModel" //码率
    public
    const val themeModel = "themeModel"
    public
    const val themePath = "themePath"
    public
    const val exportBitrate = "exportBitrate"
    public
    const val renderViewSize = "renderViewSize"
    public
    const val themeReloadNeedUpdateMusic = "themeReloadNeedUpdateMusic"
    public
    const val isAutoCircle = "isAutoCircle"
    public
    const val videoAudioSwtich = "videoAudioSwtich"
    public
    const val recordingAudioSwtich = "recordingAudioSwtich"
    public
    const val themeHTTextArray = "themeHTTextArray"
    public
    const val themeHeadandTailArray = "themeHeadandTailArray"
    public
    const val themeEngineType = "themeEngineType" //主题引擎类型
    public
    const val fromeOldDraft = "fromeOldDraft" //来自旧草稿箱
    public
    const val themeClipCutMode = "themeClipCutMode" //模板工程片段裁剪模式

//
//    themeReloadNeedUpdateMusic=> 类型: String，重新加载主题模板时更新音乐
//    isAutoCircle=>
//    类别: String
//    内容: bool
//    描述: 整个项目是否需要一直循环播放
//    videoAudioSwtich=>
//    类别: String
//    内容: bool
//    描述: 主轨道Video音频开关
//    recordingAudioSwtich=>
//    类别: String
//    内容: bool
//    描述: 主轨道Video配音音频开关

}
