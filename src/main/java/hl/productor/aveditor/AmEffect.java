/*
 * Every accessor passes this object's handle and a property key to a native call. Setters without
 * a time pass -1; the AtTime and time-taking variants pass the caller's time. Vectors cross as
 * float arrays of length 2, 3 or 4, and the getters rebuild AmVec objects from them through vec.
 */
package hl.productor.aveditor;

/**
 * Base of the native effects: named properties (int, float, string, vectors), each either a
 * static value (time -1) or keyframes at given times in microseconds.
 */
public class AmEffect extends AmObject {
    public AmEffect(long ndk) {
        super(ndk);
    }

    public void setIntVal(String key, long value) {
        nSetIntVal(getNdk(), key, value, -1);
    }

    public void setIntValAtTime(String key, long value, long time) {
        nSetIntVal(getNdk(), key, value, time);
    }

    public long getIntVal(String key) {
        return nGetIntVal(getNdk(), key);
    }

    public void setFloatVal(String key, double value) {
        nSetFloatVal(getNdk(), key, value, -1);
    }

    public void setFloatValAtTime(String key, double value, long time) {
        nSetFloatVal(getNdk(), key, value, time);
    }

    public double getFloatVal(String key) {
        return nGetFloatVal(getNdk(), key);
    }

    public void setStringVal(String key, String value) {
        nSetStringVal(getNdk(), key, value);
    }

    public String getStringVal(String key) {
        return nGetStringVal(getNdk(), key);
    }

    /**
     * Passes -1 through the three-argument overload; the vec3 and vec4 setters do the same through
     * their AtTime methods.
     */
    public void setVec2Val(String key, AmVec2 v) {
        setVec2Val(key, v, -1);
    }

    public void setVec2Val(String key, AmVec2 v, long time) {
        // The vector's fields are copied into a new array, so later changes to v do not reach the
        // effect.
        nSetVecVal(getNdk(), key, new float[]{v.x, v.y}, time);
    }

    public AmVec2 getVec2Val(String key) {
        // Reads through vec, so a missing value gives (0, 0) rather than an exception.
        float[] v = vec(key, 2);
        return new AmVec2(v[0], v[1]);
    }

    public void setVec3Val(String key, AmVec3 v) {
        setVec3ValAtTime(key, v, -1);
    }

    public void setVec3ValAtTime(String key, AmVec3 v, long time) {
        nSetVecVal(getNdk(), key, new float[]{v.x, v.y, v.z}, time);
    }

    public AmVec3 getVec3Val(String key) {
        float[] v = vec(key, 3);
        return new AmVec3(v[0], v[1], v[2]);
    }

    public void setVec4Val(String key, AmVec4 v) {
        setVec4ValAtTime(key, v, -1);
    }

    public void setVec4ValAtTime(String key, AmVec4 v, long time) {
        nSetVecVal(getNdk(), key, new float[]{v.x, v.y, v.z, v.w}, time);
    }

    public AmVec4 getVec4Val(String key) {
        float[] v = vec(key, 4);
        return new AmVec4(v[0], v[1], v[2], v[3]);
    }

    public void removeAllKeyframe(String key) {
        nRemoveAllKeyframe(getNdk(), key);
    }

    /**
     * Detaches the effect from its manager, track or clip.
     */
    public void removeFromParent() {
        nRemoveFromParent(getNdk());
    }

    /**
     * A missing value reads as zeros of the wanted size.
     */
    private float[] vec(String key, int size) {
        float[] v = nGetVecVal(getNdk(), key);
        float[] out = new float[size];
        // Copies at most size floats. A 5-element result for a vec3 keeps the first 3, a 2-element
        // result leaves z at 0, and null leaves all three at 0.
        if (v != null) System.arraycopy(v, 0, out, 0, Math.min(size, v.length));
        return out;
    }

    /**
     * Every native takes the handle from getNdk first, so it acts on whatever handle was last set
     * on this object.
     */
    private native void nSetIntVal(long ndk, String key, long value, long time);
    private native long nGetIntVal(long ndk, String key);
    private native void nSetFloatVal(long ndk, String key, double value, long time);
    private native double nGetFloatVal(long ndk, String key);
    private native void nSetStringVal(long ndk, String key, String value);
    private native String nGetStringVal(long ndk, String key);
    private native void nSetVecVal(long ndk, String key, float[] value, long time);
    private native float[] nGetVecVal(long ndk, String key);
    private native void nRemoveAllKeyframe(long ndk, String key);
    private native void nRemoveFromParent(long ndk);
}
