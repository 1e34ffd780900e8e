/*
 * Reports one adjustment from an Fx function: whether it targets volume, the change amount, the
 * parameter name and which track index it applies to; clone copies all four fields.
 */
package com.obsavel.libvideoeditorunity.datamodel

import java.io.Serializable

/**
 * Fx function调节参数返回模型
 *
 */
class YZFxAdjustModel : Serializable, Cloneable {
    var isVolume = false     //当前调节是否为音量调节，true：音量，false：普通调节
    var adjustValue = 0.0f         //调节参数增量值(-0.5~0.5)
    var adjustName = ""      //调节参数名
    var index = 0                  //轨道序列，视频 0 or 1，音乐1~3，fx为0
    @Throws(CloneNotSupportedException::class)
    public override fun clone(): YZFxAdjustModel {
        return super.clone() as YZFxAdjustModel
    }

    companion object {
        private const val serialVersionUID = 1L
    }
}
