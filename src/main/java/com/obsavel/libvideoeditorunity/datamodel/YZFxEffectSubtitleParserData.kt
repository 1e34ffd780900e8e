/*
 * Subtitle effect record with placement, text size and font fields. The inherited shallow clone is
 * enough, because every field is a primitive, a nullable boxed value or a String.
 */
package com.obsavel.libvideoeditorunity.datamodel

class YZFxEffectSubtitleParserData : YZFxEffectDataBase() {
    var editorTime = 0f
    var gravity = 0
    var duration = 0
    var width = 0f
    var height = 0f
    var scale = 0f

    var isGravity: Int? = null
    var textAlign: Int? = null
    var font_id = ""
    var textWidth = 0f
    var textHeight = 0f

    var isVertical: Int? = null
    @Throws(CloneNotSupportedException::class)
    override fun clone(): YZFxEffectSubtitleParserData {
        return super.clone() as YZFxEffectSubtitleParserData
    }
}
