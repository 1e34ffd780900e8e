/*
 * One sound entry of an effect. It holds only a String and ints, so the inherited shallow clone
 * already gives an independent copy.
 */
package com.obsavel.libvideoeditorunity.datamodel

class YZFxEffectDataSound : YZFxEffectDataBase() {
    var file = ""
    var start_time = 0
    var end_time = 0
    var start = 0
    var volume = 0
    var mode = 0
    @Throws(CloneNotSupportedException::class)
    override fun clone(): YZFxEffectDataSound {
        return super.clone() as YZFxEffectDataSound
    }
}
