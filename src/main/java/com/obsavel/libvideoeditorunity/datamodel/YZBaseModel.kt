/*
 * Base for the data models; its clone makes a shallow copy, which subclasses cast to their own
 * type and extend with copies of nested objects.
 */
package com.obsavel.libvideoeditorunity.datamodel

import java.io.Serializable

/**
 * 基本数据类
 */
open class YZBaseModel : Serializable, Cloneable {
    @Throws(CloneNotSupportedException::class)
    public override fun clone(): YZBaseModel {
        return super.clone() as YZBaseModel
    }

    companion object {
        private const val serialVersionUID = 1L
    }
}
