package com.obsavel.libvideoeditorunity.datamodel

/// 一个句子里的一个个文字
class YZSubSentenceModel(
    var sub_text: String = "",/// 文字
    var sub_range: List<Int> = emptyList(),/// 当前文字的时间范围
)
