/*
 * Base for effect records. It makes them Serializable and exposes Object.clone publicly as a
 * shallow copy, which subclasses cast and deepen.
 */
package com.obsavel.libvideoeditorunity.datamodel

import java.io.Serializable

open class YZFxEffectDataBase : Serializable, Cloneable {

    @Throws(CloneNotSupportedException::class)
    public override fun clone(): YZFxEffectDataBase {
        return super.clone() as YZFxEffectDataBase
    }

    companion object {

        private val serialVersionUID = 1L

    }
}
