/*
 * Wraps a native timeline handle and forwards track insertion, removal, reordering, counting and
 * lookup to native methods. Each native pointer that comes back is turned into a new Java track
 * wrapper, or into null when it is zero. Four effect managers come from nGetEffectMgr with
 * different flag combinations. Each is built on the first call to its getter and then cached, so
 * later calls return the same wrapper. Finalization releases the native side before the handle is
 * zeroed.
 */
package hl.productor.aveditor;

public class AimaTimeline extends AmObject {

    /**
     * The manager fields start null and are filled only by their getters. No shown code resets
     * them, so each keeps its first wrapper for the life of the timeline.
     */
    private AmVideoEffectManager videoEffectMgr = null;
    private AmVideoEffectManager postVideoEffectMgr = null;
    private AmVideoStickerManager videoStickerMgr = null;
    private AmAudioEffectManager audioEffectMgr = null;

    public AimaTimeline(long nNative) {
        super(nNative);
    }

    @Override
    protected void finalize() throws Throwable {
        // Releases the native timeline while the handle is still valid; the handle is zeroed only
        // after this call.
        nFinalize(getNdk());
        // Zeroing afterwards means the base class and any later call see 0 instead of a handle
        // that has already been released.
        setNdk(0);
        super.finalize();
    }

    public long getDuration() {
        return nGetDuration(getNdk());
    }


    public AimaVideoTrack appendVideoTrack() {
            // Appending is expressed as an insert at Integer.MAX_VALUE, the largest int index, so
            // the track count never has to be queried first.
            return insertVideoTrack(Integer.MAX_VALUE);
    }

    public AimaVideoTrack appendAuxVideoTrack() {
        return insertAuxVideoTrack(Integer.MAX_VALUE);
    }

    public AimaVideoTrack appendVideoCollageTrack() {
        // Passes AimaVideoTrack.kVideoTrackTypeCollage (2) as the type, a type that has no public
        // insert-at-index method here.
        return insertVideoTrackInternal(Integer.MAX_VALUE,AimaVideoTrack.kVideoTrackTypeCollage);
    }

    public AimaAudioTrack appendAudioTrack() {
        long nTrack =  nInsertAtrack(getNdk(), Integer.MAX_VALUE);
        if (nTrack != 0) return new AimaAudioTrack(nTrack);
        else return null;
    }

    public AimaVideoTrack insertVideoTrack(int index) {
        // Type 0 is the same value as AimaVideoTrack.kVideoTrackTypeMain.
        return insertVideoTrackInternal(index,0);
    }

    public AimaVideoTrack insertAuxVideoTrack(int index) {
        // Type 1 is the same value as AimaVideoTrack.kVideoTrackTypePIP, so "aux" tracks are
        // created with the PIP type code.
        return insertVideoTrackInternal(index,1);
    }

    /**
     * This is the shared path for every video insert. Note that the native call takes the type
     * before the index, the reverse of this method's parameter order.
     */
    protected AimaVideoTrack insertVideoTrackInternal(int index,int trackType) {
            long nTrack = nInsertVtrack(getNdk(), trackType,index);
            if (nTrack != 0) return new AimaVideoTrack(nTrack);
            else return null;

    }

    public AimaAudioTrack insertAudioTrack(int index) {
        long nTrack =  nInsertAtrack(getNdk(), index);
        if (nTrack != 0) return new AimaAudioTrack(nTrack);
        else return null;
    }

    public boolean removeVideoTrack(int index) {
        return nRemoveVtrack(getNdk(), index);
    }

    public boolean removeAudioTrack(int index) {
        return nRemoveAtrack(getNdk(), index);
    }

    public boolean moveVideoTrack(int fromIndex, int toIndex) {
        return nMoveVtrack(getNdk(), fromIndex, toIndex);
    }

    public int getVideoTrackCount() {
        return nVtrackCount(getNdk());
    }

    public int getAudioTrackCount() {
        return nAtrackCount(getNdk());
    }

    public AimaVideoTrack getVideoTrackByIndex(int index) {
        // Every call builds a fresh wrapper, so two lookups of the same index give two distinct
        // Java objects.
        long nTrack = nGetVtrackByIndex(getNdk(), index);
        if (nTrack != 0) {
            return new AimaVideoTrack(nTrack);
        } else return null;
    }

    public AimaAudioTrack getAudioTrackByIndex(int index) {
        long nTrack = nGetAtrackByIndex(getNdk(), index);
        if (nTrack != 0) return new AimaAudioTrack(nTrack);
        else return null;
    }

    public void changeVideoSize(int width,int height) {
        nChangeVideoSize(getNdk(), width, height);
    }

    public void clear(boolean video, boolean audio) {
        // The two flags choose independently whether video tracks, audio tracks, or both are
        // cleared.
        nClear(getNdk(), video, audio);
    }

    public void setShowFPS(boolean show) {
        nSetShowFPS(getNdk(),show);
    }

    public AmVideoEffectManager getVideoEffectMgr() {
        // nGetEffectMgr takes flags in the order (audio, sticker, post). All false asks for the
        // plain video manager.
        if (videoEffectMgr == null) videoEffectMgr = new AmVideoEffectManager(nGetEffectMgr(getNdk(), false, false, false));
        return videoEffectMgr;
    }

    public AmVideoEffectManager getPostVideoEffectMgr() {
        // Same as the plain video manager, but with post set to true.
        if (postVideoEffectMgr == null) postVideoEffectMgr = new AmVideoEffectManager(nGetEffectMgr(getNdk(), false, false, true));
        return postVideoEffectMgr;
    }

    public AmVideoStickerManager getVideoStickerMgr() {
        // The sticker flag set yields a handle wrapped as a sticker manager instead of a video
        // effect manager.
        if (videoStickerMgr == null) videoStickerMgr = new AmVideoStickerManager(nGetEffectMgr(getNdk(), false, true, false));
        return videoStickerMgr;
    }

    public AmAudioEffectManager getAudioEffectMgr() {
        // Only the audio flag is set, and the handle is wrapped as an audio effect manager.
        if (audioEffectMgr == null) audioEffectMgr = new AmAudioEffectManager(nGetEffectMgr(getNdk(), true, false, false));
        return audioEffectMgr;
    }


    public float getVideoAspect() {
        return nGetVideoAspect(getNdk());
    }

    private native void nFinalize(long nThis);
    private native long nGetDuration(long nThis);
    /**
     * Flag order is audio, sticker, post; each getter above sets at most one of them.
     */
    private native long nGetEffectMgr(long nThis, boolean audio, boolean sticker,boolean post);
    private native long nInsertVtrack(long nThis, int trackType,int index);
    private native long nInsertAtrack(long nThis, int index);
    private native boolean nRemoveVtrack(long nThis, int index);
    private native boolean nRemoveAtrack(long nThis, int index);
    private native boolean nMoveVtrack(long nThis, int fromIndex, int toIndex);
    private native int nVtrackCount(long nThis);
    private native int nAtrackCount(long nThis);
    private native long nGetVtrackByIndex(long nThis, int index);
    private native long nGetAtrackByIndex(long nThis, int index);
    private native void nClear(long nThis, boolean video, boolean audio);
    private native void nChangeVideoSize(long ndk, int width,int height);
    private native void nSetShowFPS(long ndk, boolean show);
    private native float nGetVideoAspect(long nThis);
}
