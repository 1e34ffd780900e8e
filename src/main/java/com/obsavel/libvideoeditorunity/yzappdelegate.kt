/*
 * Holds two process-wide flags that stay false until set. Only the setters write them, and
 * @Volatile makes a write visible to engine threads without locking.
 */
package com.obsavel.libvideoeditorunity

/**
 * App-wide engine settings the editor sets before building a timeline: whether the temporary
 * (preview) watermark is on, and whether audio is encoded with the codec option.
 */
@Suppress("ClassName")
object yzappdelegate {
    @Volatile
    var tempWaterMarkOn: Boolean = false
        private set

    @Volatile
    var audioCodecOptOn: Boolean = false
        private set

    fun setTempWaterMarkStatus(on: Boolean) {
        tempWaterMarkOn = on
    }

    fun setAudioCodecOpt(on: Boolean) {
        audioCodecOptOn = on
    }
}
