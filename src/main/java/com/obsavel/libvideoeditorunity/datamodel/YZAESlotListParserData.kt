/*
 * Describes one slot of a media template: its time range, media type, layout mode and, for
 * re-editing, the local source and its placement; the shallow clone copies every field in full
 * because each one is a primitive or an immutable String.
 */
package com.obsavel.libvideoeditorunity.datamodel

class YZAESlotListParserData : YZBaseModel() {
    var endTime = 0                       //end time
    var keepResolution = false            //视频是否保持原始分辨率，视频资源才有这个值
    var layerIn = 0                       //后续素材的位置，二次编辑时才有值
    var layerType = 0                     //素材顺序，二次编辑时才有值
    var mediaSource = ""                  //本地素材地址，二次编辑时才有值
    var premultied = false                //本地素材是否预乘，二次编辑时才有值
    var ratio = 0f                        //本地素材是否都保存有模板比例（即模板中的背景再叠到上层），二次编辑时才有值
    var slotNum = 0                       //当前的slot个数，二次编辑时才有值
    var startTime = 0                     //start time
    var type = ""                         //素材类型，video 或 image
    var layoutmode = ""                   //布局模式fitInside/cropToFill

    @Throws(CloneNotSupportedException::class)
    public override fun clone(): YZAESlotListParserData {
        return super.clone() as YZAESlotListParserData
    }
}
