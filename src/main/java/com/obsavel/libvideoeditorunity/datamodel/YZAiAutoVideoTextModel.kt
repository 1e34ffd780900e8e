/*
 * Holds one piece of text with its preceding text, start and duration as floats; it is
 * Serializable and Cloneable, and clone copies each field.
 */
package com.obsavel.libvideoeditorunity.datamodel

import java.io.Serializable

// MARK: - Data 模型
class YZAiAutoVideoTextModel : Serializable, Cloneable {
    var duration = 0f
    var preText = ""
    var start = 0f
    var text = ""

    @Throws(CloneNotSupportedException::class)
    public override fun clone(): YZAiAutoVideoTextModel {
        return super.clone() as YZAiAutoVideoTextModel
    }

    companion object {
        private const val serialVersionUID = 1L
    }
}
