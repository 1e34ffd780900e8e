/*
 * Effect record with placement fields and a sound list. Clone takes the base shallow copy, then
 * gives the copy its own list of cloned sounds.
 */
package com.obsavel.libvideoeditorunity.datamodel

class YZFxEffecLocalParserData : YZFxEffectDataBase() {
    var editorTime = 0f
    var type = 0
    var gravity = 0
    var duration = 0
    var width = 0f
    var height = 0f
    var scale = 0f

    /**
     * Both JvmName annotations are needed: by default Kotlin names this setter setGravity, which
     * clashes on the JVM with the setter of gravity.
     */
    @set:JvmName("setIsGravity")
    @get:JvmName("getIsGravity")
    var isGravity = 0
    var sounds: List<YZFxEffectDataSound> = emptyList()
    @Throws(CloneNotSupportedException::class)
    override fun clone(): YZFxEffecLocalParserData {
        val fxEffectDataBase = super.clone() as YZFxEffecLocalParserData
        fxEffectDataBase.sounds = sounds.map { it.clone() }
        return fxEffectDataBase
    }
}
