package hl.productor.aveditor;

/**
 * Holds its native handle directly rather than through AmObject, so freeing happens here in
 * release().
 */
public class AimaVariantSpeed {

    private long ndk = 0;

    public AimaVariantSpeed() {
        // The native library must be loaded before the first native call.
        AVEditorEnvironment.loadLibOnce();
        ndk = nativeCreate();
    }

    /**
     * Adopts a handle already created natively, as from nativeTrimRangeMs. The new object owns and
     * frees it.
     */
    private AimaVariantSpeed(long nNative) {
        AVEditorEnvironment.loadLibOnce();
        ndk = nNative;
    }

    @Override
    protected void finalize() throws Throwable {
        release();
        super.finalize();
    }

    /**
     * Safe to call more than once: after the first call the handle is 0 and nothing is released
     * again. Later methods then pass 0 to native code.
     */
    public void release() {
        if (ndk != 0) {
            nativeRelease(ndk);
            ndk = 0;
        }
    }

    /**
     * Set points by per-clip ratio positions and speeds.
     *
     * @param speedRatios Ratio positions.
     * @param speeds Speed values for each ratio position.
     * @param count Number of points.
     * @param originClipBegin Source clip begin timestamp.
     * @param originClipDuration Source clip duration.
     * @return self
     */
    public AimaVariantSpeed setRatioPointsV1(float[] speedRatios,
                                             float[] speeds,
                                             int count,
                                             long originClipBegin,
                                             long originClipDuration) {
        // V1 takes a duration and turns it into an end point, e.g. begin 1000 and duration 500
        // pass end 1500. V2 passes the end as given.
        nativeSetPointsRatio(ndk, speedRatios, speeds, count, originClipBegin, originClipBegin + originClipDuration);
        return this;
    }

    public AimaVariantSpeed setRatioPointsV2(float[] speedRatios,
                                             float[] speeds,
                                             int count,
                                             long originClipBegin,
                                             long originClipEnd) {
        nativeSetPointsRatio(ndk, speedRatios, speeds, count, originClipBegin, originClipEnd);
        return this;
    }

    /**
     * Set points by absolute source timestamps (same as setPoints).
     */
    public AimaVariantSpeed setPointsMs(long[] ptsMs, float[] speeds, int count) {
        // Identical to setPoints. Both go to nativeSetPoints.
        nativeSetPoints(ndk, ptsMs, speeds, count);
        return this;
    }

    /**
     * Set points by absolute source timestamps.
     *
     * @param ptsMs Source timestamps in ms.
     * @param speeds Speed values for each timestamp.
     * @param count Number of points.
     * @return self
     */
    public AimaVariantSpeed setPoints(long[] ptsMs, float[] speeds, int count) {
        // count is passed on separately from the array lengths.
        nativeSetPoints(ndk, ptsMs, speeds, count);
        return this;
    }

    /**
     * Set points by serialized string.
     */
    public AimaVariantSpeed setPointsStr(String pointsStr) {
        nativeSetPointsStr(ndk, pointsStr);
        return this;
    }

    public String getPointStr() {
        return nativeGetPointsStr(ndk);
    }

    public int getPointNum() {
        return nativeGetPointNum(ndk);
    }

    public long getPointPtsMs(int index) {
        return nativeGetPointPtsMs(ndk, index);
    }

    public float getPointSpeed(int index) {
        return nativeGetPointSpeed(ndk, index);
    }

    /**
     * Convert raw source timestamp to real output timestamp.
     */
    public long getRealPtsMs(long rawPts) {
        // This is the inverse of getRawPtsMs.
        return nativeGetRealPtsMs(ndk, rawPts);
    }

    /**
     * Convert real output timestamp back to raw source timestamp.
     */
    public long getRawPtsMs(long realPts) {
        return nativeGetRawPtsMs(ndk, realPts);
    }

    /**
     * Compute real duration for a source range.
     */
    public long getRealDurationMs(long rawStart, long rawEnd) {
        return nativeGetRealDurationMs(ndk, rawStart, rawEnd);
    }

    /**
     * Total duration after speed transformation.
     */
    public long getTotalRealDurationMs() {
        return nativeGetTotalRealDurationMs(ndk);
    }

    /**
     * Create a new variant speed for a sub-range of the raw points.
     */
    public AimaVariantSpeed trimRangeMs(long rawStart, long rawEnd) {
        // The trimmed copy has its own handle and must be released separately from this one. A
        // zero handle yields an object whose release does nothing.
        long otherNdk = nativeTrimRangeMs(ndk, rawStart, rawEnd);
        return new AimaVariantSpeed(otherNdk);
    }

    private native long nativeCreate();
    private native void nativeRelease(long nThis);

    private native void nativeSetPointsStr(long nThis, String speedPtsStr);
    private native void nativeSetPointsRatio(long nThis,
                                             float[] speedRatios,
                                             float[] speeds,
                                             int count,
                                             long originClipBegin,
                                             long originClipEnd);
    private native void nativeSetPoints(long nThis, long[] speedPts, float[] speeds, int count);

    private native String nativeGetPointsStr(long nThis);
    private native int nativeGetPointNum(long nThis);
    private native long nativeGetPointPtsMs(long nThis, int index);
    private native float nativeGetPointSpeed(long nThis, int index);

    private native long nativeGetRealPtsMs(long nThis, long srcPts);
    private native long nativeGetRawPtsMs(long nThis, long realSrcPts);
    private native long nativeGetRealDurationMs(long nThis, long srcStartTime, long srcEndTime);
    private native long nativeGetTotalRealDurationMs(long nThis);

    private native long nativeTrimRangeMs(long nThis, long ptsStartMs, long ptsEndMs);
}
