/*
 * Holds a mutable snapshot of editing state in one class with no methods. Every property is
 * public, mutable and has a default, so a bare instance is usable at once and callers fill in only
 * the fields they need. Data moves in and out only through direct property reads and writes, and
 * no call order is enforced. Instances can nest through modelArray, which lets one record group
 * several others. One flag is marked volatile; all other fields carry no cross-thread visibility
 * guarantee.
 */
package com.obsavel.libvideoeditorunity.undo

import android.graphics.PointF
import android.graphics.RectF
import android.util.SizeF
import com.obsavel.libvideoeditorunity.YZPlayClipBKType
import com.obsavel.libvideoeditorunity.YZPlayManagerProportionType
import com.obsavel.libvideoeditorunity.YZPlayerClipAudioSoundTouchType
import com.obsavel.libvideoeditorunity.YZPlayerClipMediaType
import com.obsavel.libvideoeditorunity.YZPlayerClipReverseStatus
import com.obsavel.libvideoeditorunity.YZPlayerClipStickerAnimationType
import com.obsavel.libvideoeditorunity.YZPlayerClipStickerBlendType
import com.obsavel.libvideoeditorunity.YZPlayerClipStickerMaskType
import com.obsavel.libvideoeditorunity.YZPlayerClipStickerRemoveBackgroundState
import com.obsavel.libvideoeditorunity.YZPlayerClipSubTitleTextAliginType
import com.obsavel.libvideoeditorunity.YZTOCropViewControllerAspectRatioPreset
import com.obsavel.libvideoeditorunity.datamodel.YZFxAdjustModel
import com.obsavel.libvideoeditorunity.datamodel.YZKeyFrameModel
import com.obsavel.libvideoeditorunity.datamodel.YZSpeedModel

/**
 * A plain property holder with a no-argument constructor and no logic, so any consistency between
 * related fields, such as the trim values or the A and B points, is up to the code that sets them.
 */
class YZForwardAndUndoToolsModel {
    /**
     * The default is ClipScale rather than a neutral value, so an instance whose type is never
     * assigned cannot be told apart from a real ClipScale record.
     */
    var toolsType: YZForwardAndUndoToolsType = YZForwardAndUndoToolsType.ClipScale
    /**
     * Typed as Any?, so readers must cast to the expected class and handle null, which is the
     * default.
     */
    var forwardModel: Any? = null
    /**
     * This is a read-only List starting empty, so it cannot be appended to in place; callers
     * replace the whole list.
     */
    var applyToAllArray: List<Any> = listOf()
    var isContainTheme: Boolean = false
    var isMusicCycle: Boolean = false
    var mRotationDegree: Int = 0
    var objAddress: String = ""
    /**
     * Each instance gets its own empty list. The elements have the same type as the holder, so a
     * record can contain records that contain more records, and reaching every one needs
     * recursion. Nothing here stops an instance from being added to its own list.
     */
    var modelArray: MutableList<YZForwardAndUndoToolsModel> = mutableListOf()
    var isReloadTrackIndex: Boolean = false
    var eType = YZPlayerClipMediaType.Video
    var strFilePath: String = ""
    var isLastMediaObj: Boolean = false
    var clipFlip: Boolean = false
    var overlayDynamicType: YZPlayerClipStickerAnimationType = YZPlayerClipStickerAnimationType.None
    var isFromRecord: Boolean = false
    /**
     * SizeF is immutable, so changing the size means assigning a new SizeF. The default of 0 by 0
     * is also what an unset size reads as.
     */
    var objSize: SizeF = SizeF(0f, 0f)
    var overlay_opacity: Float = 1.0f
    var audioFadeIn: Boolean = false
    var audioFadeOut: Boolean = false
    var power: Float = 0f
    var audioPercent: Float = 1.0f
    var audioPercentRecordeForResetVoice: Float = 1.0f
    var isVideoOrignalVoiceOn: Boolean = true
    var audioFadeInOutFlag: Boolean = false
    var mbFromAssetLibrary: Boolean = false
    var identifier: String = ""
    var viewSize: SizeF = SizeF(0f, 0f)
    var deleteMediaObj: Any? = null
    /**
     * Pair is immutable, so both positions are replaced together. The default (0, 0) looks the
     * same as a real first position.
     */
    var indexPath: Pair<Int, Int> = Pair(0,0)
    var toindexPath: Pair<Int, Int> = Pair(0,0)
    var toIndexFromTrack: Int = 0
    var currentIndexFromTrack: Int = 0
    var startTimeOfTrackForCurrentSplitDeleteObj: Float = 0f
    var endTimeOfTrackForCurrentSplitDeleteObj: Float = 0f
    var mediaOriginalDuration: Float  = 0f
    var recordeMediaObj: Any? = null
    var lmsLeftTrim: Float  = 0f
    var lmsRightTrim: Float = 0f
    var themeHeaderStatus: Boolean = false
    var themeTailStatus: Boolean = false
    var notBKMode: Boolean = false
    var bKColor: Int = 0
    var bKImageBlurValue: Float = 0f
    var proportionType: YZPlayManagerProportionType = YZPlayManagerProportionType.None
    var clipBKType: YZPlayClipBKType = YZPlayClipBKType.None
    var bKBlurValue: Int = 0
    var bKImageFilePath: String = ""
    /**
     * Defaults to 1.0, while overlay_scale below defaults to 0, so these two scale fields do not
     * start from the same neutral value.
     */
    var objScale: Float = 1.0f
    /**
     * PointF is mutable, so assigning an existing point shares it and later changes to that point
     * show up here. Assigning PointF(x, y) takes an independent copy.
     */
    var objPoint: PointF = PointF(0f, 0f)
    /**
     * Each instance starts with its own empty speed list, and elements are added in place.
     */
    var mediaSpeedArray: MutableList<YZSpeedModel> = mutableListOf()
    var mVideoSpeed: Float = 1.0f
    var recordVideoSpeed: Float = 1.0f
    var overlayVideo_customBlend_blendType: YZPlayerClipStickerBlendType = YZPlayerClipStickerBlendType.Normal
    var videoReverse: Boolean = false
    var videoReverseFileStr: String = ""
    var videoMattingReverseFileStr: String = ""
    var reverseVideoSpeed: Float = 1.0f
    var reverseStatus: YZPlayerClipReverseStatus = YZPlayerClipReverseStatus.None
    var isAtoBEffect: Boolean = false
    var APoint: PointF = PointF(0f, 0f)
    /**
     * BPoint gets its PointF type by inference. It starts at the origin, like APoint.
     */
    var BPoint = PointF(0f, 0f)
    var AScale: Float = 1.0f
    var BScale: Float = 1.0f
    var isAutoTrim: Boolean = false
    var mbCreateByTheme: Boolean = false
    var audioSoundTouchType: YZPlayerClipAudioSoundTouchType = YZPlayerClipAudioSoundTouchType.None
    var originStrFilePath: String = ""
    var musicName: String = ""
    var isAudioSeperation: Boolean = false
    var startTimeOfTrack: Float = 0f
    var endTimeOfTrack: Float = 0f
    var musicOriginLeftTrim: Float = 0f
    var musicOriginDuration: Float = 0f
    var audioConvertPath: String = ""
    var eEffectPath: String = ""
    var textFilePath: String = ""
    var temperatureAdjustVal: Float = 0f
    var hueAdjustVal: Float = 0f
    var saturationAdjustVal: Float = 0f
    var luminanceAdjustVal: Float = 0f
    var sharpnessAdjustVal: Float = 0f
    var contrastAdjustVal: Float = 0f
    var vignetteAdjustVal: Float = 0f
    var shadowHighlightAdjustVal: Float = 0f
    var isTransitionRemove: Boolean = false
    var transClipFilePath: String = ""
    var isHadAfterTransitionObj: Boolean = false
    var isHadBeforeTransitionObj: Boolean = false
    var transitionObjArray: MutableList<Any> = mutableListOf()
    var transitionIndexArray: MutableList<Any> = mutableListOf()
    var tranType: Int = 0
    var transitionDuration: Float =0f
    var mediaObjBeforeTransitionDuration:Float=0f
    var mediaObjAfterTransitionDuration:Float=0f
    var currentIndexOfTrans:Int=0
    var imageRatioRotate: Float = 0f
    /**
     * RectF() starts with all four edges at 0. RectF is mutable, so the same sharing rule as the
     * PointF fields applies.
     */
    var imageRatioRect: RectF = RectF()
    var currentAspectRatio: YZTOCropViewControllerAspectRatioPreset = YZTOCropViewControllerAspectRatioPreset.Original
    var gravity: Int = 0
    var fx_angle: Float = 0f
    var fx_angle_scale: Float = 1.0f
    var textFontSize: Float = 0f
    var textColor: Int = 0
    var hickness: Float = 0f
    var textAlpha: Float = 1.0f
    var hicknessColor:Int = 0
    var isShadow: Boolean = false
    var isBold: Boolean = false
    var isItalic: Boolean = false

    var text: String = ""
    var textFontFilePath: String = ""
    var textSpace: Float = 0f
    var textDisplayRect: RectF = RectF()
    var textAlign: YZPlayerClipSubTitleTextAliginType = YZPlayerClipSubTitleTextAliginType.Normal
    var tempo: Int = 0
    var pitch: Float = 0f
    var rate: Int = 0
    var voiceChangerType: Int = 0
    var motion_director: Int = 0
    var motion_speed: Float = 0f
    var motion_loop: Int = 0
    var isProFilter: Boolean = false
    var isProSticker: Boolean = false
    var isProFxEffect: Boolean = false
    var isProSubtitle: Boolean = false
    var isProTransition: Boolean = false
    var deleteTextArray: MutableList<Any> = mutableListOf()
    var addTextArray: MutableList<Any> = mutableListOf()
    var overlayCustomObj: Any? = null
    var splitAddObjAtIndex: Int = 0
    var overlay_angle: Float = 0f
    var overlay_begin_duration:Float = 0f
    var overlay_end_duration: Float = 0f
    var overlay_middle_loop: Float = 0f
    var overlay_begin_animationId: Int = 0
    var overlay_end_animationId: Int = 0
    var keyFrame_angle: Int = 0
    var motionOffset_time: Float = 0f
    var overlay_scale: Float = 0f
    var currentAddTextArray: MutableList<Any> = mutableListOf()
    /**
     * Defaults to 1, unlike the other Int mask and animation fields, which start at 0.
     */
    var overlayVideo_customMask_showType: Int = 1
    var copyObjAddTime: Float = 0f
    var reverseLeftTrim: Float = 0f
    var reverseRightTrim: Float = 0f
    var removeBackgroundStrFilePath: String = ""
    var originalStrFilePathForRecovingBackground: String = ""
    var removeBackgroundCurrentState: YZPlayerClipStickerRemoveBackgroundState = YZPlayerClipStickerRemoveBackgroundState.Cancel
    var isCurrentSelectedRemoveBackgroundState: Boolean = false
    /**
     * Each instance gets its own list. When two records must not share one keyframe list, copying
     * it is left to the caller.
     */
    var keyFrameAniamtionModelArray: MutableList<YZKeyFrameModel> = mutableListOf()
    var spliteDeleteKeyFrameAniamtionModelArray: MutableList<YZKeyFrameModel> = mutableListOf()
    var overlay_begin_loop: Float = 1.0f
    var overlay_end_loop: Float = 1.0f
    var textFont: String = ""
    var lmsRightTrimForSplit: Float = 0f
    var lmsLeftTrimForSplit: Float = 0f
    var strFileURL: String = ""
    var fxParamArray: MutableList<YZFxAdjustModel> = mutableListOf()
    var createTranTheme: Boolean = false
    /**
     * This is the only volatile field. A write on one thread is seen by reads on other threads,
     * but a read-then-write from two threads is still not atomic. All other fields have no such
     * visibility guarantee.
     */
    @Volatile
    var mbEnableAudioWhenSpeedRate: Boolean = false
    var isPro: Boolean = false
    var switchMatting: Boolean = false
    var overlayVideo_customMask_maskType: YZPlayerClipStickerMaskType = YZPlayerClipStickerMaskType.None
    var overlayVideo_customMaskkey_HadSet: Boolean = false
    var overlayVideo_customMaskkey_type: YZPlayerClipStickerMaskType = YZPlayerClipStickerMaskType.None
    var isReverseVideoType: Int = 0
    var themePathStr: String = ""
    var themeHeaderTextStr: String = ""
    var themeTailTextStr: String = ""
    var themeTitle: String= ""
    var isContainThemeMusic: Boolean = false
    /**
     * Both rect fields start as all-zero RectF instances. The SizeF between them starts at 0 by 0.
     */
    var waterMarkRect: RectF = RectF()
    var waterMarkVidowSize: SizeF = SizeF(0f, 0f)
    var waterMarkRecordRect: RectF = RectF()


    var overlay_middle_animationId: Int = 0

    var overlayVideo_customMask_rectangleW: Float = 0f

    var overlayVideo_customMask_rectangleH: Float = 0f

    var overlayVideo_customMask_mask_x: Float = 0f

    var overlayVideo_customMask_mask_y: Float = 0f

    var overlayVideo_customMask_rotation: Float = 0f

    var overlayVideo_customMask_rotation_x: Float = 0f

    var overlayVideo_customMask_rotation_y: Float = 0f

    var overlayVideo_customMask_gradient: Float = 0f

    var overlayVideo_customMask_maskScale: Float = 0f

    var overlayVideo_customMask_recordeMaskScale: Float = 0f

    /**
     * A Boolean here, while the other colorkey fields are Float or Int values starting at 0.
     */
    var overlayVideo_colorkey_type: Boolean = false

    var overlayVideo_colorkey_offset: Float = 0f

    var overlayVideo_colorkey_b: Float = 0f

    var overlayVideo_colorkey_g: Float = 0f

    var overlayVideo_colorkey_r: Float = 0f

    /**
     * Stored as an Int, next to separate Float r, g and b fields. Nothing in this class keeps the
     * two forms in step.
     */
    var overlayVideo_colorkey_hexColor: Int = 0

    var overlayVideo_colorkey_start_value: Float = 0f

    var overlayVideo_colorkey_end_value: Float = 0f

    /**
     * Defaults to false. Like every other field, it is read and written directly, with no setter
     * side effects.
     */
    var overlayAnimationEffect: Boolean = false

}
