package com.obsavel.libvideoeditorunity

/*
* 视频多Gl多处理的队列Index,(多线程队列生产)
* */
object YZQueueConstants{
    //视频多gl多处理的队列Index
    const val ClipEffectQueue = 1  //AE特效滤镜（全局滤镜）
    const val ClipFilterQueue = 2  //全局/片段滤镜
    const val ClipTransQueue = 3  //转场
    const val ClipThemeQueue = 4 // 主题框架
    const val ClipOverlayThemeQueue = 5  //主题多视频叠加
    /**
     * This shares 0 with ClipFXAudioQueue, so queue indices here are not unique.
     */
    const val ClipMosaicQueue = 0  //多顶点的马赛克
    const val ClipDrawQueue = 7   //绘制队列
    const val ClipMoveAndZoomQueue = 6  //裁剪视频画面的平移与缩放
    const val ClipStickerQueue = 8   //多顶点的贴纸
    const val ClipFXAudioQueue = 0  //AE特效声音
    const val ClipFXQueue = 9   // AE特效队列（AE特效RGBA矩阵重设队列）
    const val ClipDynSubtitleQueue = 11 // 逐字字幕队列
    const val ClipSubtitleFXQueue = 12 // AE字幕FX队列

    const val ClipSubtitleQueue = 13 // 静态字幕队列

    const val ClipWarterMarkQueue = 16 // 片尾水印队列

    //开源插件画在特效的queue上
    const val ClipVideoOverlayQueue = 100  //开源视频插件渲染队列
    const val ClipVideoMattingQueue = 101  //开源绿幕渲染队列

}
