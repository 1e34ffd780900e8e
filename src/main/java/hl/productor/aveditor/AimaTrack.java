/*
 * Base wrapper for a native track. It forwards its timeline in and out points, volume, fade
 * durations and clip edits (split, remove, move, count) to native methods. Clip insertion and
 * lookup are left as protected natives for subclasses, which wrap the returned pointers in their
 * own clip types. A single audio effect manager is built on first request and cached. Finalization
 * releases the native track and then zeroes the handle.
 */
package hl.productor.aveditor;

public class AimaTrack extends AmObject {

    /**
     * Stays null until getAudioEffectMgr first runs; after that the same wrapper is returned each
     * time.
     */
    private AmAudioEffectManager audioEffectMgr = null;

    public AimaTrack(long nNative) {
        super(nNative);
    }

    @Override
    protected void finalize() throws Throwable {
        // The native side is released before setNdk(0), so the release still receives the live
        // handle.
        nFinalize(getNdk());
        setNdk(0);
        super.finalize();
    }

    public int getIndex() {
        return nGetIndex(getNdk());
    }

    public long getTimelineIn() {
        return nGetTimelineIn(getNdk());
    }

    public long getTimelineOut() {
        return nGetTimelineOut(getNdk());
    }

    public double getVolume() {
        return nGetVolume(getNdk());
    }

    /**
     * true selects the fade-in duration and false the fade-out duration, matching the two values
     * set together by setFadeDur.
     */
    public long getFadeDur(boolean fadeIn) {
        return nGetFadeDur(getNdk(), fadeIn);
    }

    public void setTimelineIn(long tlIn) {
        nSetTimelineIn(getNdk(), tlIn);
    }

    public void setTimelineOut(long tlOut) {
        nSetTimelineOut(getNdk(), tlOut);
    }

    public int getClipCount() {
        return nGetClipCount(getNdk());
    }

    /**
     * Splits the clip at the given index at seekPoint and returns the native success flag.
     */
    public boolean splitClip(int index, long seekPoint) {
        return nSplitClip(getNdk(), index, seekPoint);
    }

    public boolean removeClip(int index) {
        return nRemoveClip(getNdk(), index);
    }

    public boolean removeAllClips() {
        return nRemoveAllClips(getNdk());
    }

    public boolean moveClip(int fromIndex, int toIndex) {
        return nMoveClip(getNdk(), fromIndex, toIndex);
    }

    public void setVolume(double volume) {
        nSetVolume(getNdk(), volume);
    }

    /**
     * Both fade durations are set in one call; setting only one means passing the current value of
     * the other, read through getFadeDur.
     */
    public void setFadeDur(long fadeIn, long fadeOut) {
        nSetFadeDur(getNdk(), fadeIn, fadeOut);
    }

    public AmAudioEffectManager getAudioEffectMgr() {
        // This nGetEffectMgr takes only (audio, post), unlike the timeline's three-flag version;
        // (true, false) asks for the audio, non-post manager.
        if (audioEffectMgr == null) audioEffectMgr = new AmAudioEffectManager(nGetEffectMgr(getNdk(), true, false));
        return audioEffectMgr;
    }

    public void dumpInfo() {
        nDumpInfo(getNdk());
    }

    private native long nGetTimelineIn(long nThis);
    private native long nGetTimelineOut(long nThis);
    private native double nGetVolume(long nThis);
    private native long nGetFadeDur(long nThis, boolean fadeIn);
    private native void nSetTimelineIn(long nThis, long tlIn);
    private native void nSetTimelineOut(long nThis, long tlOut);
    private native void nSetVolume(long nThis, double volume);
    private native void nSetFadeDur(long nThis, long fadeIn, long fadeOut);

    private native void nFinalize(long nThis);
    private native int nGetIndex(long nThis);
    /**
     * Protected so that subclasses can insert clips and wrap the returned pointer; AimaVideoTrack
     * turns a non-zero result into an AimaVideoClip.
     */
    protected native long nInsertClip(long nThis, String path, int index, long inPoint, long outPoint);
    private native boolean nSplitClip(long nThis, int index, long seekPoint);
    private native boolean nRemoveClip(long nThis, int index);
    private native boolean nRemoveAllClips(long nThis);
    private native boolean nMoveClip(long nThis, int fromIndex, int toIndex);
    /**
     * Protected lookups whose zero result subclasses map to null.
     */
    protected native long nGetClipByIndex(long nThis, int index);
    protected native long nGetClipByTlPoint(long nThis, long tlPoint);
    /**
     * AimaVideoTrack calls this with (false, false) for its video manager, while this class uses
     * (true, false) for audio.
     */
    protected native long nGetEffectMgr(long nThis, boolean audio,boolean post);
    private native int nGetClipCount(long nThis);
    private native void nDumpInfo(long ndk);

}
