/*
 * Orders items by keyFrame_Time ascending; each item must be a YZKeyFrameModel, or the cast throws
 * ClassCastException.
 */
package com.obsavel.libvideoeditorunity

import com.obsavel.libvideoeditorunity.datamodel.YZKeyFrameModel

class YZPlayerClipKeyFrameComparator<T> : Comparator<T> {

    override fun compare(o1: T, o2: T): Int {
        return compareValues((o1 as YZKeyFrameModel).keyFrame_Time, (o2 as YZKeyFrameModel).keyFrame_Time)
    }

}
