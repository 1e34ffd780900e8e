package com.obsavel.libvideoeditorunity

enum class YZResolutionMode{

    Mode360P,      // 360P
    Mode480P,      // 480P
    Mode720P,       // 720P
    Mode1080P,     // 1080P
    Mode2K,       // 2K
    Mode4K,         // 4K
    /**
     * Count is last, so its ordinal 6 equals the number of real modes.
     */
    Count;

}
