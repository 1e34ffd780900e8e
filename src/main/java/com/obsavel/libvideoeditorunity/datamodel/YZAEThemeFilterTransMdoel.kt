/*
 * Groups sticker entries under one apply mode, and clone copies each entry.
 */
package com.obsavel.libvideoeditorunity.datamodel

class YZAEThemeFilterTransMdoel : YZBaseModel() {
    var applyMode = ""
    var pathList:MutableList<YZAEThemeStickerMdoel> = mutableListOf()

    @Throws(CloneNotSupportedException::class)
    public override fun clone(): YZAEThemeFilterTransMdoel {
        val new = super.clone() as YZAEThemeFilterTransMdoel
        // A fresh mutable list keeps adds or removes on the copy out of the source's list.
        new.pathList = pathList.map { it.clone() }.toMutableList()
        return new
    }
}
