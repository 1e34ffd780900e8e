/*
 * Holds the settings of one media template plus its slot and music data; clone gives the copy its
 * own music, a clone of each slot and a fresh duration list.
 */
package com.obsavel.libvideoeditorunity.datamodel

class YZAEMediaMdoel : YZBaseModel() {
    var compositeHeight = 0f
    var compositeWidth = 0f
    var duration = 0                              //二次编辑时本地素材持续时间，在slotList后时才有值
    var frameAspect = 0f
    var frameScale = 0f
    var fxType = 0
    var music:YZParserDataMusic? = null           //音乐，二次编辑时才有值
    var path = ""
    var slotList:List<YZAESlotListParserData> = listOf()                     //slot list，二次编辑时才有值
    var supportedSize = 0
    var userDurationArray:MutableList<Int> = mutableListOf()
    var userSlotNum = 0

    @Throws(CloneNotSupportedException::class)
    public override fun clone(): YZAEMediaMdoel {
        val new = super.clone() as YZAEMediaMdoel
        // as? yields null when music is null or when its clone is not a YZParserDataMusic.
        new.music = music?.clone() as? YZParserDataMusic
        new.slotList = slotList.map { it.clone() }
        new.userDurationArray = userDurationArray.toMutableList()
        return new
    }
}
