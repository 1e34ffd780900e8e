/*
 * Holds the state of a clip at one keyframe: its time, placement, opacity, color adjustments,
 * volume and mask geometry. Scale, opacity and volume default to 1, and every other value defaults
 * to 0. Clone duplicates the point and size objects so that a copy can be edited independently of
 * its source.
 */
package com.obsavel.libvideoeditorunity.datamodel

import android.graphics.PointF
import android.util.SizeF

import java.io.Serializable

class YZKeyFrameModel : Serializable, Cloneable {

    /**
     * 关键帧时间点
     */
    var keyFrame_Time = 0f

    /**
     * 关键帧在原始片段中的时间点
     */
    var keyFrame_OriginTime = 0f

    /**
     * 关键帧的片段缩放比例
     */
    var keyFrame_ClipScale = 1.0f

    /**
     * 关键帧的片段位置
     */
    var keyFrame_ClipPosition: PointF = PointF(0.0f, 0.0f)

    /**
     * 关键帧的片段旋转
     */
    var keyFrame_ClipRotate = 0f

    /**
     * 关键帧的片段透明度
     */
    var keyFrame_opacity = 1.0f

    /**
     * 滤镜强度
     */
    var keyFrame_filterValue = 0f

    /**
     * 对比度
     */
    var keyFrame_contrastAdjustVal = 0f

    /**
     * 亮度
     */
    var keyFrame_luminanceAdjustVal = 0f

    /**
     * 饱和度
     */
    var keyFrame_saturationAdjustVal = 0f

    /**
     * 锐化
     */
    var keyFrame_sharpnessAdjustVal = 0f

    /**
     * 颜色
     */
    var keyFrame_hueAdjustVal = 0f


    /**
     * 色温
     */
    var keyFrame_temperatureAdjustVal = 0f

    /**
     * 阴影高光
     */
    var keyFrame_shadowHighlightAdjustVal = 0f

    /**
     * These three adjustment values also default to 0, like the other adjustment values.
     */
    var keyFrame_vignetteAdjustVal = 0f

    var keyFrame_highlightAdjustVal = 0f

    var keyFrame_shadowsAdjustVal = 0f

    /**
     * 音量
     */
    var keyFrame_volume = 1.0f

    /**
     * 关键帧的片段蒙层镂空位置
     */
    var keyFrame_maskCenter: PointF = PointF(0.0f, 0.0f)

    /**
     * 关键帧的片段蒙层镂空缩放
     */
    var keyFrame_maskScale = 0f

    /**
     * 关键帧的片段蒙层镂空羽化强度
     */
    var keyFrame_maskGradient = 0f

    /**
     * 关键帧的片段蒙层镂空旋转
     */
    var keyFrame_maskRotation = 0f

    /**
     * 关键帧的片段蒙层镂空旋转中心位置
     */
    var keyFrame_maskRotationCenter: PointF = PointF(0.0f, 0.0f)

    /**
     * 关键帧的片段蒙层镂空区域宽高
     */
    var keyFrame_maskRect: SizeF = SizeF(0.0f, 0.0f)

    public override fun clone(): YZKeyFrameModel {
        // Object.clone copies every float by value but leaves the PointF and SizeF references
        // shared with the source, and the assignments below replace them.
        val o = super.clone() as YZKeyFrameModel
        o.keyFrame_ClipPosition = PointF(
            keyFrame_ClipPosition.x,
            keyFrame_ClipPosition.y
        )
        o.keyFrame_maskCenter = PointF(keyFrame_maskCenter.x, keyFrame_maskCenter.y)
        o.keyFrame_maskRotationCenter =
            PointF(keyFrame_maskRotationCenter.x, keyFrame_maskRotationCenter.y)
        o.keyFrame_maskRect =
            SizeF(keyFrame_maskRect.width, keyFrame_maskRect.height)
        return o
    }

    companion object {
        /**
         * A fixed serialization version; changing it makes data written with the current value
         * fail to deserialize.
         */
        private const val serialVersionUID = 1L
    }
}
