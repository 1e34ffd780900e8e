/*
 * Holds one text effect's colors, size, alignment, scale and Chinese and English content; clone
 * returns the base class copy cast to this type, adding no copying of its own.
 */
package com.obsavel.libvideoeditorunity.datamodel

class YZPIPTextDataEffect: YZBaseModel() {
    var text_color = ""
    var text_bg_color  = ""

    /// 文字高
    var text_height : Float = 0F

    /// 文字对齐方式
    var text_align : Int = 0

    /// 文字的缩放大小
    var text_scale : Float = 0F

    var text_content_zh  = ""
    var text_content_en = ""

    var text_width = 0F

    override fun clone(): YZPIPTextDataEffect {
        return super.clone() as YZPIPTextDataEffect
    }

}
