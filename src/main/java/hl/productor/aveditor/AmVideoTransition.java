/*
 * Stores transition settings as integer values of the native effect, under the keys "duration" and
 * "transmode", through the inherited setIntVal and getIntVal.
 */
package hl.productor.aveditor;

/**
 * A transition between two clips of a video track; duration in microseconds.
 */
public class AmVideoTransition extends AmEffect {
    public AmVideoTransition(long ndk) {
        super(ndk);
    }

    public void setTransitionDuration(long durationUs) {
        setIntVal("duration", durationUs);
    }

    public long getTransitionDuration() {
        return getIntVal("duration");
    }

    public void setTransitionMode(int mode) {
        setIntVal("transmode", mode);
    }

    public int getTransitionMode() {
        // The mode is stored as a long value, so it is narrowed back to int here.
        return (int) getIntVal("transmode");
    }
}
