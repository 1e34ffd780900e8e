/*
 * Effect record that bundles speed segments with optional freeze and xqkk settings. Its clone
 * deep-copies every nested model it holds.
 */
package com.obsavel.libvideoeditorunity.datamodel

class YZKadianDataEffect : YZBaseModel() {
    var effectSpeedChangeList = emptyList<YZKadiaEffectSpeedData>()
    var itemID: Int? = null
    var FreezeTime: YZKadiaEffectFreezeTime? = null
    var cartoonType: String? = null
    var needPic: Boolean = false
    var xqkk: YZKadiaEffectxqkkdata? = null
    var type: Int? = null

    @Throws(CloneNotSupportedException::class)
    public override fun clone(): YZKadianDataEffect {
        // The copy from YZBaseModel still shares the nested objects, so each one is replaced
        // below. A null FreezeTime or xqkk stays null, and an empty speed list maps to an empty
        // list.
        val baseModel = super.clone() as YZKadianDataEffect
        baseModel.FreezeTime = FreezeTime?.clone()
        baseModel.xqkk = xqkk?.clone()
        baseModel.effectSpeedChangeList = effectSpeedChangeList.map { it.clone() }
        return baseModel
    }
}
