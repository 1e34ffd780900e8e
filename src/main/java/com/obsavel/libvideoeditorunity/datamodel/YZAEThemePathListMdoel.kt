/*
 * Wraps one config path string; clone returns a copy holding the same path.
 */
package com.obsavel.libvideoeditorunity.datamodel

class YZAEThemePathListMdoel : YZBaseModel() {
    var configPath = ""

    @Throws(CloneNotSupportedException::class)
    public override fun clone(): YZAEThemePathListMdoel {
        return super.clone() as YZAEThemePathListMdoel
    }
}
