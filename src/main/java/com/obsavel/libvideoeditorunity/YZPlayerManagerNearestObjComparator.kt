/*
 * Orders items by clipInTrackIn ascending; every item must be a YZPlayerClip.
 */
package com.obsavel.libvideoeditorunity

class YZPlayerManagerNearestObjComparator<T> : Comparator<T> {

    override fun compare(o1: T, o2: T): Int {
        return compareValues((o1 as YZPlayerClip).clipInTrackIn, (o2 as YZPlayerClip).clipInTrackIn)
    }
}
