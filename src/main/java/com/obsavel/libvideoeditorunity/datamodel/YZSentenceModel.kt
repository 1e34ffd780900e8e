package com.obsavel.libvideoeditorunity.datamodel

/// 一句话的模型
class YZSentenceModel(
    var index: Int = 0,  /// 序号
    var text: String = "", /// 一句话的文字
    var image: String = "", /// 图片
    var sub_sentences: List<YZSubSentenceModel> = emptyList(), /// 一句话里的一个个文字
    var image_dur: Int? = null, /// 当前Image时长
)
