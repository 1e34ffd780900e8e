/*
 * Applies a filter strength as the native "power" value. setPower passes time -1 to
 * setFloatValAtTime in place of a keyframe time.
 */
package hl.productor.aveditor.effect;

import hl.productor.aveditor.VideoEffect;

/**
 * A LUT filter with a strength (power) that may have keyframes.
 */
public class AmEngineFilter extends VideoEffect {
    public AmEngineFilter(long ndk) {
        super(ndk);
    }

    public void setPower(float power) {
        setPowerAtTime(power, -1);
    }

    public void setPowerAtTime(float power, long time) {
        setFloatValAtTime("power", power, time);
    }

    /**
     * Another wrapper of the same native filter.
     */
    @Override
    public AmEngineFilter clone() {
        // No native copy is made, so changes made through the clone also reach the original's
        // filter.
        return new AmEngineFilter(getNdk());
    }
}
