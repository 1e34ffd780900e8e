/*
 * Effect record with a duration and a sound list. Clone passes each sound through its own clone,
 * so the copy shares no entries with the original.
 */
package com.obsavel.libvideoeditorunity.datamodel

class YZFxEffectParserData : YZFxEffectDataBase() {
    var duration = 0
    var sounds: List<YZFxEffectDataSound> = emptyList()
    @Throws(CloneNotSupportedException::class)
    override fun clone(): YZFxEffectParserData {
        val fxEffectParserData = super.clone() as YZFxEffectParserData
        fxEffectParserData.sounds = sounds.map { it.clone() }
        return fxEffectParserData
    }
}
