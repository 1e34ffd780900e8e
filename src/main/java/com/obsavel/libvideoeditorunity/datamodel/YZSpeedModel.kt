/*
 * Marks one point on a variable-speed curve by its position and speed value. clone returns a
 * field-by-field copy, and the fixed serialVersionUID keeps serialized forms compatible.
 */
package com.obsavel.libvideoeditorunity.datamodel

import java.io.Serializable

/// 变速转折点模型
class YZSpeedModel : Serializable, Cloneable {

    @Throws(CloneNotSupportedException::class)
    public override fun clone(): YZSpeedModel {
        return super.clone() as YZSpeedModel
    }

    /// 第几段(转折点对于变速过来的视频所占比例  0.25)
    var percentTime: Float = 0f
    ///	变速的值 (1.25 比原来快0.25 0.75比原来慢0.25)
    var speedValue: Float = 1.0f
    /// 将变速的比例转换成当前粒子时间轴的比例  当前时间 / 一个转折点 的比例（如果是3个点 那就有两个转折点）
    var currentTime: Float = 0f

    companion object {
        private const val serialVersionUID = 1L
    }
}
