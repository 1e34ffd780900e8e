/*
 * Shows how each common editor call is made, with one example method per feature. example_01_init
 * creates a YZPlayerManager, binds it to an AmLiveWindow and sets its play and export delegates.
 * Most later examples take that manager or a YZPlayerClip as input and call into it, keeping no
 * state of their own between calls. Undo/redo and recording are reached through the
 * YZForwardAndUndoTools and YZAudioRecordManager type names rather than instances, so whatever
 * they set is shared by every caller. Every callback body is empty; each one only marks where a
 * result arrives.
 */
package com.obsavel.libvideoeditorunity

import android.content.Context
import android.graphics.Bitmap
import android.graphics.PointF
import android.util.SizeF

import com.obsavel.libvideoeditorunity.audio.YZAudioConvertManager
import com.obsavel.libvideoeditorunity.audio.YZAudioRecordManager
import com.obsavel.libvideoeditorunity.audio.YZAudioRecordManagerDelegate
import com.obsavel.libvideoeditorunity.audio.YZAudioRecordSetting
import com.obsavel.libvideoeditorunity.datamodel.YZExportData
import com.obsavel.libvideoeditorunity.datamodel.YZFxAdjustModel
import com.obsavel.libvideoeditorunity.datamodel.YZSpeedModel
import com.obsavel.libvideoeditorunity.undo.YZForwardAndUndoTools
import com.obsavel.libvideoeditorunity.undo.YZForwardAndUndoToolsModel
import com.obsavel.libvideoeditorunity.undo.YZForwardAndUndoToolsType

import hl.productor.aveditor.AmLiveWindow

/**
 * YZVideoEditor Android (Kotlin) 功能使用例程
 *
 * 这是一个参考示例，展示项目常用接口的写法。
 */
class YZVideoEditorExample(private val context: Context) {

    /**
     * 1. 初始化编辑器
     */
    fun example_01_init(liveWindow: AmLiveWindow): YZPlayerManager {
        // Each call to this method builds a separate manager. The delegates set below belong to
        // that instance only. The width and height fall back independently: a 720x0 window gives
        // takeIf null for the height only, so the timeline is initialised at 720x1920.
        val manager = YZPlayerManager()
        // 绑定预览控件
        manager.setPrepareView(liveWindow)
        // 初始化工程视频分辨率（控件尺寸无效时使用 1080x1920）
        manager.initTimeline(liveWindow.width.takeIf { it > 0 } ?: 1080, liveWindow.height.takeIf { it > 0 } ?: 1920)

        // 设置时间轴窗口尺寸
        manager.setTimelineWindowSize(SizeF(1280f, 720f))

        // 设置比例类型
        manager.proportionType = YZPlayManagerProportionType.Nine

        // 开启自动循环播放
        manager.isAutoCircle = true

        // 设置播放控制代理
        manager.playControlDelegate = object : YZPlayerManagerPlayerControlDelegate {
            // This and the other delegate overrides below have empty bodies. The manager calls
            // them, but nothing here reacts; code written in them runs as the manager's callback.
            override fun yzplayerDidFinishPlay() {
                // 播放完成
            }

            override fun yzplayerPlayProgress(progress: Float) {
                // 播放进度回调
            }
        }

        // 导出进度/状态回调
        manager.playExportDelegate =
            object : YZPlayerManagerExportControlDelegate {
            // The export delegate is set on the same manager as the play delegate. A later
            // startExportWithSettings on this instance therefore reports through these three
            // methods.
            override fun yzplayerExportProgress(progress: Float) {
                // 导出进度回调
            }

            override fun yzplayerDidFinishExport() {
                // 导出完成
            }

            override fun yzplayerExportError() {
                // 导出错误
            }
            }


        // The returned manager already carries both delegates and the loop setting, so callers
        // need not set them again.
        return manager
    }

    /**
     * 2. 添加视频片段
     */
    fun example_02_addClips(manager: YZPlayerManager) {
        // 视频
        val videoClip = YZPlayerClip()
        // The path, media type, trim range and volume are all assigned before insertClipAtLast.
        // The clip is handed over already configured: here a 0 to 10 trim range at volume 1.
        videoClip.clipFilePath = "/sdcard/DCIM/video1.mp4"
        videoClip.mediaType = YZPlayerClipMediaType.Video
        videoClip.clipTrimin = 0f       // 截取起始时间
        videoClip.clipTrimout = 10f     // 截取结束时间
        videoClip.volume = 1f           // 音量
        manager.insertClipAtLast(videoClip)

        // 图片
        val photoClip = YZPlayerClip()
        photoClip.clipFilePath = "/sdcard/DCIM/photo1.jpg"
        photoClip.mediaType = YZPlayerClipMediaType.Photo
        // The photo clip sets a duration instead of the trim range used by the video clip above.
        photoClip.duration = 3f
        photoClip.hasAtoB = true
        manager.insertClipAtLast(photoClip)

        // 插入到指定位置
        val firstClip = YZPlayerClip()
        firstClip.clipFilePath = "/sdcard/DCIM/video0.mp4"
        firstClip.mediaType = YZPlayerClipMediaType.Video
        // Index 0 is passed after the two clips above were added at the end, so this clip is asked
        // to go ahead of them.
        manager.insertClip(firstClip, 0)

        // 添加纯色（黑色）空白片段
        manager.addEmptyClipWithColor(0xFF000000.toInt(), 2f, "")
    }

    /**
     * 3. 播放控制
     */
    fun example_03_playback(manager: YZPlayerManager) {
        // 播放
        manager.playerManagerPlay()

        // 暂停
        manager.playerManagerPause()

        // 停止
        manager.playerManagerStop()

        // 跳转到指定时间
        manager.playerSeek(5.0f)

        // 截图回调：设置在 capturedFrame() 前
        manager.yzplayerCaptureImageBlock = { _: Bitmap? -> }

        // 截取当前帧
        manager.capturedFrame()

        // 取首帧图像
        manager.getFirstFrameImage()

        // 视频声音开关
        manager.videoAudioSwtich = false  // 关闭视频自带声音

        // 录制声音开关
        manager.recordingAudioSwtich = false // 关闭录音
    }

    /**
     * 4. 基础编辑（分割、替换）
     */
    fun example_04_editing(manager: YZPlayerManager) {
        // If videoArray is empty, the elvis return exits before any split, removal or replacement
        // runs.
        val firstClip = manager.videoArray.firstOrNull() ?: return

        // 分割视频片段（splitTime 为工程绝对时间，由调用方计算传入）
        val splitTime = manager.currentTime
        // The split time is read from currentTime at the moment of the call. The value it returns
        // is later given to replaceClip, so the split must run before the replacement.
        val splitResult = manager.splitVideoClip(splitTime, firstClip)

        // 删除片段
        manager.removeClip(firstClip)

        // 替换片段
        val newClip = YZPlayerClip()
        newClip.clipFilePath = "/sdcard/DCIM/replacement.mp4"
        newClip.mediaType = YZPlayerClipMediaType.Video
        // replaceClip targets the value returned by the split, not firstClip, which the line above
        // has already passed to removeClip.
        manager.replaceClip(splitResult, newClip)

        // 交换片段
        manager.exchangeClipAtIndex(0, 1, true)

        // 复制片段
        val copy = manager.copyClipWith(newClip)
        // The copy of newClip is appended at the end, after the swap of indices 0 and 1 made just
        // above.
        manager.insertClipAtLast(copy)

        // 图片移动模式（true=开启移动, false=关闭）
        manager.photoMoveMode(true)
    }

    /**
     * 5. 变速
     */
    fun example_05_speed(clip: YZPlayerClip) {
        // 统一倍速（value 倍数，1.0 恢复原速，如 0.5=0.5 倍慢速、2.0=2 倍快速）
        clip.speed = 2.0f

        // 曲线变速
        clip.variantSpeed = "{\"points\":[...]}"

        // 变速模型
        val speedModel = YZSpeedModel()
        speedModel.speedValue = 0.5f
        speedModel.currentTime = 0f
    }

    /**
     * 6. 视频倒放
     */
    fun example_06_reverse(clip: YZPlayerClip) {
        // The output path is passed first. The trailing lambda then receives a percent and a
        // status on each report.
        clip.reverseVideoClipWithOutputStr(
            "/sdcard/DCIM/reversed.mp4"
        ) { percent: Float, status: YZPlayerClipProgressStatus ->
            when (status) {
                // Known and Start share one branch. Every branch is empty and percent is never
                // read, so the status is received but drives nothing.
                YZPlayerClipProgressStatus.Known, YZPlayerClipProgressStatus.Start -> {}
                YZPlayerClipProgressStatus.Working -> {}
                YZPlayerClipProgressStatus.End -> {}
                YZPlayerClipProgressStatus.Error -> {}
            }
        }
    }

    /**
     * 7. 添加转场
     */
    fun example_07_transition(manager: YZPlayerManager) {
        // 添加转场
        val transitionClip = manager.addTransition("/assets/transitions/fade.nlef", 0)

        // 设置转场持续时间
        manager.adjustTransitionDuration(0.5f, transitionClip)

        // The transition is added and its duration set before this check. With an empty videoArray
        // the method returns here, and removeTransitionClip below is never reached for the clip it
        // added.
        val firstClip = manager.videoArray.firstOrNull() ?: return

        // 设置片段上的转场
        manager.hasTransiontionAtClip(firstClip, true)
        // The same clip gets true and then false, so the second call is the last value set.
        manager.hasTransiontionAtClip(firstClip, false)

        // 移除转场
        manager.removeTransitionClip(transitionClip)
    }

    /**
     * 8. 添加音频（背景音乐、配音、音效）
     */
    fun example_08_audio(manager: YZPlayerManager) {
        // 背景音乐
        val music = manager.addSoundClipWithPath("/sdcard/Music/bgm.mp3", YZPlayerClipMediaType.Music)
        // The returned music clip is adjusted directly: 0.8 is applied to the object the manager
        // handed back.
        music.volume = 0.8f

        // 配音
        manager.addSoundClipWithPath("/sdcard/dub.m4a", YZPlayerClipMediaType.Dub)

        // 音效
        val sound = manager.addSoundClipWithPath("/assets/sound/applause.mp3", YZPlayerClipMediaType.Sound)
        // In-track times 2 and 4 give the applause sound a span of 2.
        sound.clipInTrackIn = 2f   // 起始时间
        sound.clipInTrackOut = 4f  // 结束时间

        // 分割音频
        manager.splitAudioClip(5f, music)

        // 同步音乐时间
        manager.syncMusicTime()

        // 移除音频（按媒体类型删除）
        manager.removeClipWithType(YZPlayerClipMediaType.Music)
    }

    /**
     * 9. 添加贴纸/字幕/特效
     */
    fun example_09_overlay(manager: YZPlayerManager) {
        // 添加贴纸
        val sticker = manager.addStickerWithPath("/assets/stickers/heart.nlef", YZPlayerClipMediaType.Sticker)
        // The sticker runs from 1 to 4 on the track, a span of 3. Position and scale are set on
        // the same returned object.
        sticker.clipInTrackIn = 1f
        sticker.clipInTrackOut = 4f
        sticker.clipPositionToZero = PointF(0.5f, 0.3f)
        sticker.clipScale = 1.2f

        // 添加静态字幕
        val subtitle = manager.addSubTitleWithText("Hello World")
        // The subtitle spans 0 to 3, so it overlaps the sticker's 1 to 4 span from 1 to 3.
        subtitle.clipInTrackIn = 0f
        subtitle.clipInTrackOut = 3f

        // 添加花字（mediaType 传 FxSubtitle）
        manager.addFxSubtitleWithfxPath("/assets/subtitle/typewriter.nlef", "精彩瞬间", YZPlayerClipMediaType.FxSubtitle)

        // 添加动态字幕
        manager.addDynSubtitleWithText("滚动播报文字")

        // 添加画中画
        val pip = manager.addPIPWithFilePath("/sdcard/DCIM/pip_video.mp4", true)
        // The picture-in-picture clip is moved and scaled after addPIPWithFilePath returns it, the
        // same pattern used for the sticker.
        pip.clipPositionToZero = PointF(0.8f, 0.1f)
        pip.clipScale = 0.4f

        // 添加 FX 特效
        manager.addFXClipWithFilePath("/assets/fx/glitch.nlef")

        // 添加马赛克
        manager.addMosicaClipWithFilePath("/assets/mosaic/blur.nlef")
    }

    /**
     * 10. 主题相关
     */
    fun example_10_theme(manager: YZPlayerManager) {
        // 添加主题工程
        manager.addThemeTimeline(
            "/assets/themes/travel.nlef",
            "旅行Vlog",
            "谢谢观看",
            YZPlayManagerTimelineType.Custom
        )

        // 重新载入当前主题
        manager.reloadCurrentTheme("/assets/themes/travel_v2.nlef")

        // 移除当前主题
        manager.removeCurrentTheme()
    }

    /**
     * 11. 导出视频
     */
    fun example_11_export(manager: YZPlayerManager) {
        // 预估导出文件大小（分辨率 + 码率 + 帧率）
        manager.exportSpaceSize(
            YZResolutionMode.Mode1080P,
            YZBitMode.Middle,
            30
        )

        // 配置导出参数
        val exportData = YZExportData()
        // The size estimate above asks for Middle, while this export uses High. The two calls
        // therefore describe different bit modes, although both use 1080P at 30.
        exportData.resolutionMode = YZResolutionMode.Mode1080P // 导出分辨率
        exportData.bitMode = YZBitMode.High                    // 码率
        exportData.framerate = 30                              // 帧率
        exportData.hwencoder = true                            // 硬编码
        exportData.filePath = "/sdcard/Movies/output.mp4"      // 导出路径
        // All six fields are set before startExportWithSettings reads the object.
        exportData.exportMode = YZExportTypeMode.Video         // 导出模式

        // 开始导出
        manager.startExportWithSettings(exportData)
    }

    /**
     * 12. 撤销/重做（YZForwardAndUndoTools）
     */
    fun example_12_undoRedo(manager: YZPlayerManager) {
        // 记录每次操作
        YZForwardAndUndoTools.recordeEveryThingChangedWithType(YZForwardAndUndoToolsType.ClipDelete, null, null)

        // 撤销/重做可用状态变化回调
        YZForwardAndUndoTools.canClickUndoBlock = { _: Boolean -> }
        // Both blocks ignore their Boolean argument. They are assigned through the type name, so
        // each new assignment replaces the previous one for every caller.
        YZForwardAndUndoTools.canClickForwardBlock = { _: Boolean -> }

        // 撤销
        if (YZForwardAndUndoTools.canUndo) {
            // Undo only runs when canUndo is true. The current timeline argument is null, and the
            // returned model is ignored.
            YZForwardAndUndoTools.undoToRecordeWithCurrentTimeline(null) { _: YZForwardAndUndoToolsModel? ->
                // 获取撤销动作和参数
            }
        }

        // 重做
        if (YZForwardAndUndoTools.canForward) {
            // Redo is guarded by canForward in the same way as undo, again with a null timeline
            // and the model ignored.
            YZForwardAndUndoTools.forwardToRecordeWithCurrentTimeline(null) { _: YZForwardAndUndoToolsModel? ->
                // 获取重做动作和参数
            }
        }

        // 清空所有记录
        YZForwardAndUndoTools.cleanAllDataArray()
    }

    /**
     * 13. 录音
     */
    fun example_13_record() {
        // 配置录音参数
        val recordSetting = YZAudioRecordSetting()
        // The setting asks for 44100 Hz, one channel and a bitrate of 128000, written to the same
        // path the audio example adds as a dub.
        recordSetting.filePath = "/sdcard/dub.m4a"
        recordSetting.samplerate = 44100
        recordSetting.channels = 1
        recordSetting.bitrate = 128000L
        recordSetting.hasAudioMic = true

        // Both the setting and the delegate are assigned before startRecorder. They live on
        // YZAudioRecordManager itself, so the values are shared across callers.
        YZAudioRecordManager.setting = recordSetting

        // 设置录音代理
        YZAudioRecordManager.delegate = object : YZAudioRecordManagerDelegate {
            // All five recording callbacks are empty. The error callback's flag and text are
            // received but never read.
            override fun onRecDevEventRecord(eventName: String) {
                // 常规录音回调
            }

            override fun onRecDevEventStartRepair() {
                // 开始修复
            }

            override fun onRecDevEventError(error: Boolean, value: String) {
                // 错误回调
            }

            override fun onRecDevEventComplete() {
                // 录音完成回调
            }

            override fun onRecDevEventInterrupted() {
                // 录音中断回调
            }
        }

        // 开始录制
        YZAudioRecordManager.startRecorder()
    }

    /**
     * 14. 音频转换
     */
    fun example_14_audioConvert() {
        // A new converter is created for each call. The destination path is the first argument and
        // the source the second, and the success flag in the callback is never read.
        val convertManager = YZAudioConvertManager()
        convertManager.startAVConv(
            "/sdcard/converted.m4a",
            "/sdcard/source.wav"
        ) { success: Boolean ->
            // 转换完成回调
        }
    }

    /**
     * 15. 草稿相关
     */
    fun example_15_draft(manager: YZPlayerManager) {
        // 从草稿恢复管理器
        YZPlayerManager.unArchivePlayerManagerWith(YZPlayerManager()) { assetArray, _, phassetMediaObjArray ->
            // 恢复完成回调
        }

        // 创建 AI 成片管理
        YZPlayerManager.creatAIComposeManagerWithJsonPath("/sdcard/ai_compose_data.json")
    }

    /**
     * 16. 视频画面参数调整
     */
    fun example_16_fxAdjust(clip: YZPlayerClip) {
        // 亮度
        val brightness = YZFxAdjustModel()
        // Each adjustment is a separate model applied by its own call. Three calls are made with
        // 0.2, 0.1 and -0.1, so Float values below zero are passed as well.
        brightness.adjustName = "brightness"
        brightness.adjustValue = 0.2f
        clip.fxAdjustParamWithParamModel(brightness)

        // 对比度
        val contrast = YZFxAdjustModel()
        contrast.adjustName = "contrast"
        contrast.adjustValue = 0.1f
        clip.fxAdjustParamWithParamModel(contrast)

        // 饱和度
        val saturation = YZFxAdjustModel()
        saturation.adjustName = "saturation"
        saturation.adjustValue = -0.1f
        clip.fxAdjustParamWithParamModel(saturation)
    }

    /**
     * 17. 画面翻转
     */
    fun example_17_flip(clip: YZPlayerClip) {
        // 水平翻转
        clip.clipFlipType = YZPlayerClipFlipType.Horizontal
    }

    /**
     * 18. 查询片段信息
     */
    fun example_18_query(manager: YZPlayerManager) {
        // 查找指定时间之后最近的片段
        manager.findNearestObjAfterTime(manager.currentTime.toDouble(), YZPlayerClipMediaType.Video)

        // 通过索引获取片段
        manager.getClipFromArray(0, manager.videoArray)

        // 打印所有轨道信息
        manager.printTrackInfo()
    }
}
