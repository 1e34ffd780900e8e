/*
 * Speed-change segment. playRate starts at 1f and both time bounds stay null until set. Clone only
 * casts YZBaseModel's copy.
 */
package com.obsavel.libvideoeditorunity.datamodel

class YZKadiaEffectSpeedData : YZBaseModel() {
    var playRate = 1f
    var leftTime: Float? = null
    var rightTime: Float? = null

    @Throws(CloneNotSupportedException::class)
    public override fun clone(): YZKadiaEffectSpeedData {
        return super.clone() as YZKadiaEffectSpeedData
    }
}
