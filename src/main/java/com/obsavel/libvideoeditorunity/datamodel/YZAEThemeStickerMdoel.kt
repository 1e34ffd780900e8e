/*
 * Holds a sticker's config path, optional duration, start and end times that stay null until set,
 * and editable and repeat values kept as strings; clone copies every field.
 */
package com.obsavel.libvideoeditorunity.datamodel

class YZAEThemeStickerMdoel : YZBaseModel() {
    var configPath = ""
    var duration: Int? = null
    var editable = ""
    var endTime: Int? = null
    var startTime: Int? = null
    var repeat = ""

    @Throws(CloneNotSupportedException::class)
    public override fun clone(): YZAEThemeStickerMdoel {
        return super.clone() as YZAEThemeStickerMdoel
    }
}
