/*
 * Holds one parsed effect entry with its timing and display settings. clone copies it through
 * YZBaseModel, then clones every text-picture entry, so the copy's list shares no elements with
 * the source.
 */
package com.obsavel.libvideoeditorunity.datamodel

class YZParserDataEffect(
    var type: Int = 0,
    var is_water: Int? = null,
    var path: String = "",
    var textPicList: List<YZPIPTextDataEffect> = listOf(),
    var start_time: Int = 0,
    var end_time: Int = 0,
    var duration: Int = 0,
    var is_append_clip: Int? = null,
    var isglobal: Boolean = false,
    var text_color: String = "",
    var play_mode: Int? = null,
    var text_wh_ratio: Float? = null,
) : YZBaseModel() {

    @Throws(CloneNotSupportedException::class)
    override fun clone(): YZParserDataEffect {
        val effectClone = super.clone() as YZParserDataEffect
        effectClone.textPicList = textPicList.map { it.clone() as YZPIPTextDataEffect }
        return effectClone
    }
}
