/*
 * Freeze-frame setting. Clone casts YZBaseModel's copy back to this type, and both fields are
 * primitives, so nothing else needs copying.
 */
package com.obsavel.libvideoeditorunity.datamodel

class YZKadiaEffectFreezeTime : YZBaseModel() {
    var freezeFrame = false
    var freezeTime = 0

    @Throws(CloneNotSupportedException::class)
    public override fun clone(): YZKadiaEffectFreezeTime {
        return super.clone() as YZKadiaEffectFreezeTime
    }
}
