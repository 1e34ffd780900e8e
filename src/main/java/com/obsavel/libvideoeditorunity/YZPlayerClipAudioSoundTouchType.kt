/*
 * Maps sound-touch presets None and Touch1 to Touch8 to integer values 0 through 8.
 */
package com.obsavel.libvideoeditorunity

enum class YZPlayerClipAudioSoundTouchType(val value:Int) {
    None(0),
    Touch1(0x1),
    Touch2(0x2),
    Touch3(0x3),
    Touch4(0x4),
    Touch5(0x5),
    Touch6(0x6),
    Touch7(0x7),
    Touch8(0x8),

}
