/*
 * Pairs a template aspect ratio string with the path of that template; clone is a plain field
 * copy.
 */
package com.obsavel.libvideoeditorunity.datamodel

class YZAEThemeAspectMdoel : YZBaseModel() {
    var aspect = ""       //比例
    var path = ""         //模板存放位置

    @Throws(CloneNotSupportedException::class)
    public override fun clone(): YZAEThemeAspectMdoel {
        return super.clone() as YZAEThemeAspectMdoel
    }
}
