package com.obsavel.libvideoeditorunity.undo

/**
 * 互相绑定的步骤key
 */
enum class YZForwardAndUndoToolsType {



    /**
     * Header and tail text and their on/off switches each get a distinct key, so a check for one
     * never matches another.
     */
    ThemeAdd,/// 主题添加
    ThemeHeaderTextChanged,/// 主题片头文字变更
    ThemeTailTextChanged,/// 主题片尾文字变更
    ThemeHeaderClipStatusChanged,/// 主题片头开关变更
    ThemeTailClipStatusChanged,/// 主题片尾开关变更



    Canvas,/// 画布比例变更



    /// 背景相关
    Background,/// 背景变更
    /**
     * Each ApplyToAll variant is its own constant, separate from the single-item key beside it, so
     * an equality check must name both to cover both.
     */
    BackgroundApplyToAll,/// 背景应用到全部


    /// 剪辑相关

    ClipRatedSplit,/// 上一次分割片段
    ClipRatedAdd,/// 上一次add片段
    ClipExchange,/// 排序片段
    ClipScale,/// 缩放移动
    ClipPoint,/// 添加/删除点
    ClipTrim,/// 裁剪
    ClipSplit,/// 分割
    ClipDelete,/// 删除片段
    ClipSpeed,/// 变速
    ClipSpeedAdjustSpeed,/// 变速调节速度
    ClipSpeedApplyToAll,/// 应用到全部
    ClipVolume,/// 音量
    ClipVolumeApplyToAll,/// 音量应用到全部
    /**
     * The NoVipCancelAdjust predicates compare toolsType with this constant alone;
     * ClipAdjustApplyToAll below is a separate value and is not matched.
     */
    ClipAdjust,/// 调节
    ClipAdjustApplyToAll,/// 调节应用到全部

    ClipReverse,/// 倒放
    ClipRotate,/// 旋转
    ClipFlip,/// 翻转
    ClipCopy,/// 复制片段
    ClipRAndSEditCropping,/// 编辑 - 裁剪
    ClipDuration,/// 图片 - 时长
    ClipDurationApplyToAll,/// 图片 - 时长 - 应用到全部
    ClipSmarttingKey,/// 图片 - 智能抠图


    ClipImageAutoScale,///  图片 - 自动适应/裁剪
    ClipImageAnimation,///  图片 - 入场/出场动画的应用


    ClipAddClip,/// 添加片段




    /// 水印相关
    CustomWatermark,/// 自定义水印的添加和删除
    CustomWatermarkConfirm,/// 水印确定/应用到全部


    /// 转场相关
    Transition,/// 转场
    TransitionAdd,/// 转场添加
    TransitionDelete,/// 转场删除
    TransitionApplyToAll,/// 应用到全部
    TransitionDurationChanged,/// 过渡变更




    /// 音频相关
    MusicAdd,/// 音乐添加
    MusicVolume,/// 音量调节
    MusicTrim,/// 裁剪
    MusicSplit,/// 分割
    MusicReplace,/// 替换
    MusicFade,/// 淡入淡出
    MusicCircle,/// 循环
    MusicCopy,/// 复制
    MusicMetaphone,/// 变声
    MusicDelete,/// 删除
    MusicChangeDub,/// 更换配音
    MusicChangeDubForHS,/// 更换快速配音


    /**
     * The ForHS variants are keys separate from their plain counterparts; a test for one does not
     * match the other.
     */
    VideoAudioConvert,/// 视频音频转换回退按钮 - 提取音乐
    VideoAudioConvertForHS,/// 视频音频转换回退按钮 - 快速提取音乐
    VideoOverlayForAudioConvertForHS,/// 视频音频转换回退按钮 - 快速提取音乐

    /// 添加/删除文档
    OverlayAdd,

    /// 文档内容修改
    ThemeOverlayTextChanged,
    OverlayTextChanged,
    OverlayEditSubtitleFX,
    OverlayEditAnimationIn,
    OverlayEditAnimationOut,

    /// 文档属性修改
    ThemeOverlayEditFont,
    ThemeOverlayEditTextColor,
    OverlayEditFont,/// 文档编辑 - 字体符号属性修改
    OverlayEditTextColor,/// 文档编辑 - 字体颜色属性修改
    OverlayEditTextBorderColor,/// 文档编辑 - 字体描边颜色属性修改
    OverlayEditTextAlign,/// 文档编辑 - 水平对齐
    OverlayEditTextBold,/// 文档编辑 - 字体加粗
    OverlayEditTextItalic,/// 文档编辑 - 字体斜体
    OverlayEditTextShadow,/// 文档编辑 - 字体阴影
    OverlayEditTextBorderValue,/// 文档编辑 - 字体边框样式
    OverlayEditTextAlpha,/// 文档编辑 - 字体透明度
    OverlayEditTextSpace,/// 文档编辑 - 字体间距


    OverlayAudioToText,/// 新生成一段文字

    /// 复制文档
    OverlayCopy,

    /// 删除文档
    OverlayDelete,

    /// 替换文档
    OverlayReplace,


    OverlaySpeed,// 文档速度转换
    OverlayDirection,// 文档方向调整



    FilterAdd,/// 滤镜添加
    FilterStrength,/// 强度调节
    FilterApplyToAll,/// 应用到全部

    OverlayVideoImageAdd,/// 文档图片(视频)添加
    OverlayVideoImageCopy,/// 文档图片(视频)复制
    OverlayVideoGreenCurtain,/// 文档视频绿幕应用 - 包括绿幕扣色和绿幕扣黑
    OverlayVideoSplit,/// 文档视频的分割
    OverlayVideoSpeed, /// 文档视频 - 变速
    OverlayVideoVolume, /// 文档视频 - 音量调节
    OverlayVideoReverse, /// 文档视频 - 倒放
    OverlayVideoAdjust, /// 文档视频 - 视频调节

    OverlayVideoImageSmarttingKey, /// 智能抠图 -从 - 文档图片
    OverlayVideoImageSmarttingKeyAdd, /// 智能抠图 -到 - 片段
    OverlayVideoVideoMattingSwtich, /// 视频智能抠图开关 - 从文档视频
    OverlayVideoVideoMattingSwtichAdd, /// 视频智能抠图开关 - 添加到文档视频
    OverlayVideoImageDelete /// 文档图片(视频)删除

    , OverlayCustomMask, /// 图层绘制蒙版


    /// 马赛克逻辑
    MosaicAdd,
    MosaicCopy,
    MosaicDelete,
    MosaicChange,

    /// 音效逻辑
    FxEffectAdd,/// 音效添加
    FxEffectVolume,/// 音效音量修改
    FxEffectReplace,/// 音效替换
    FxEffectCopy,/// 音效复制
    FxEffectDelete,/// 音效删除

    /// 绘画逻辑
    DrawingAdd,/// 绘画添加型操作
    DrawingCopy,/// 绘画复制操作
    DrawingEditAnimationIn,/// 绘画编辑动画入场
    DrawingEditAnimationOut,/// 绘画编辑动画出场
    DrawingDelete,/// 绘画删除

    CoverFront, /// 封面

    StickerIndexPathChange,  /// 动态贴纸工程index变化
    StickerStartTimeChange, /// 动态贴纸工程startTime变化
    StickerEndTimeChange, /// 动态贴纸工程endTime变化
    StickerFrameRectChange, /// 动态贴纸工程frameRect变化
    StickerRotateChange, /// 动态贴纸工程rotate变化
    ClipSort, /// 剪辑排序
    ClipGestureRotate, /// 编辑 - 通过手势翻转

    KeyFrameAdd,  /// 添加关键帧
    KeyFrameDelete, /// 删除关键帧

    MusicSpeed, /// 音乐变速


    OverlayBlend, /// 文档混合模式

    OverlayAudioToTextBatchDelete, /// 批量删除文字

    VideoCustomMask, /// 后层绘制蒙版

    /**
     * Switch-effect removals and additions use four separate keys, split by whether the target is
     * a clip or an overlay video or image.
     */
    SwitchOverlayClipDelete, /// 切换特效删除

    SwitchOverlayVideoImageAdd, /// 切换特效片段添加

    SwitchOverlayClipAdd, /// 切换特效片段作为文档添加

    SwitchOverlayVideoImageDelete, /// 切换特效删除文档片段

    OverlayOpacity, /// 文档透明度修改

    AudioSeperation, /// 人声分离

    AudioRecovery, /// 人声恢复

    TextToAudio, /// 文本转语音

    /**
     * FxParamAdjust is last, so its ordinal is the highest; adding keys after it leaves every
     * existing ordinal unchanged, while inserting above shifts them.
     */
    FxParamAdjust /// 特效参数调节
}
