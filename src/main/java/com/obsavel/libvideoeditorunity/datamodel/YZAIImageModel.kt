/*
 * Holds a speech string and a list of sentence models, both empty by default.
 */
package com.obsavel.libvideoeditorunity.datamodel

class YZAIImageModel {
    var sentences:List<YZSentenceModel> = listOf()
    var speech = ""
}
