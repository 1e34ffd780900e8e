/*
 * Holds two nullable boxed numbers, which are immutable. So clone only casts YZBaseModel's copy
 * back to this type.
 */
package com.obsavel.libvideoeditorunity.datamodel

class YZKadiaEffectxqkkdata : YZBaseModel() {
    var videoType: Int? = null
    var videoLength: Float? = null

    @Throws(CloneNotSupportedException::class)
    public override fun clone(): YZKadiaEffectxqkkdata {
        return super.clone() as YZKadiaEffectxqkkdata
    }
}
