/*
 * Stores volume as keyframes of the native "volume" value, one per call at the given time;
 * removeAllVolume clears them all.
 */
package hl.productor.aveditor.effect;

import hl.productor.aveditor.AmAVCommonEffect;

/**
 * Volume keyframes of a clip (times in us).
 */
public class AmAudioVolumeEffect extends AmAVCommonEffect {
    public AmAudioVolumeEffect(long ndk) {
        super(ndk);
    }

    public void setVolumeAtTime(float volume, long time) {
        setFloatValAtTime("volume", volume, time);
    }

    public void removeAllVolume() {
        removeAllKeyframe("volume");
    }
}
