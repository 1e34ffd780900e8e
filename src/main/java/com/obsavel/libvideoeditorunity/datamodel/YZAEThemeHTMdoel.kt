/*
 * Holds a config path and an optional duration that stays null until set; clone copies both
 * fields.
 */
package com.obsavel.libvideoeditorunity.datamodel

class YZAEThemeHTMdoel : YZBaseModel() {
    var configPath = ""
    var duration: Int? = null

    @Throws(CloneNotSupportedException::class)
    public override fun clone(): YZAEThemeHTMdoel {
        return super.clone() as YZAEThemeHTMdoel
    }
}
