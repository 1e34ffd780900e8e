/*
 * Adds effects to the native timeline, track or clip behind this manager's handle.
 */
package hl.productor.aveditor;

import hl.productor.aveditor.effect.AmAudioVolumeEffect;

/**
 * Audio effects of a timeline, track or clip.
 */
public class AmAudioEffectManager extends AmAVCommonEffectManager {
    public AmAudioEffectManager(long ndk) {
        super(ndk);
    }

    public AmAudioVolumeEffect addVolumeEffect(int mark) {
        // A returned handle of 0 means no effect was created and becomes null; any other handle is
        // wrapped as a volume effect.
        long n = nAppendEffect(getNdk(), mark, "volume");
        return n != 0 ? new AmAudioVolumeEffect(n) : null;
    }
}
