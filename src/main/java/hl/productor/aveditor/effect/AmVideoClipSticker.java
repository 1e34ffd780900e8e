/*
 * Wraps a native sticker that plays a video clip. It forwards file path or resource id, speed,
 * tone, volume, looping and trim points to native setters, and reads path, trim points, volume,
 * aspect and raw frame size back. The bound adjust and enhance effects and the audio effect
 * manager are fetched from native on first request and cached in fields, so each getter returns
 * the same wrapper on later calls. The canvas height ratio is kept as the keyed property
 * "vchratio".
 */
package hl.productor.aveditor.effect;

import hl.productor.aveditor.AmAudioEffectManager;
import hl.productor.aveditor.ffmpeg.VoiceToneParameter;

public class AmVideoClipSticker extends AmVideoSticker{
    public AmVideoClipSticker(long ndk) {
        super(ndk);
    }

    public String getFilePath() {
        return nGetFilePath(getNdk());
    }

    public long getTrimIn() {
        return nGetTrimIn(getNdk());
    }

    public long getTrimOut() {
        return nGetTrimOut(getNdk());
    }

    public double getVolume() {
        return nGetVolume((getNdk()));
    }

    public void setFilePath(String path) {
        nSetFilePath(getNdk(), path);
    }

    public void setResId(int resId) {
        nSetResId(getNdk(), resId);
    }

    public void setSpeed(double speed) {
        nSetSpeed(getNdk(), speed);
    }

    public void setTone(VoiceToneParameter tone) {
        // Unpacks pitch in semitones, tempo change and rate change from the parameter object and
        // passes them in that order, matching the three-argument overload. A null tone throws
        // NullPointerException.
        nSetTone(getNdk(), tone.getPitchSemiTones(), tone.getTempoChange(), tone.getRateChange());
    }

    public void setTone(double pitchSemiTones, double tempoChange, double rateChange) {
        nSetTone(getNdk(), pitchSemiTones, tempoChange, rateChange);
    }

    public void setVolume(double volume) {
        nSetVolume(getNdk(), volume);
    }

    public void setLoop(boolean loop) {
        nSetLoop(getNdk(), loop);
    }

    public void setTrimIn(long trimIn) {
        nSetTrimIn(getNdk(), trimIn);
    }

    public void setTrimOut(long trimOut) {
        nSetTrimOut(getNdk(), trimOut);
    }

    /**
     * Sends both trim points in a single native call instead of calling setTrimIn and setTrimOut
     * separately.
     */
    public void setTrimRange(long trimIn, long trimOut) {
        nSetTrimRange(getNdk(), trimIn, trimOut);
    }

    public void setVideoCanvasHeightRatio(float videoCanvasHeightRatio) {
        setFloatVal("vchratio", videoCanvasHeightRatio);
    }

    public float getVideoCanvasHeightRatio() {
        // Reads "vchratio" back through getFloatVal and casts it to float.
        return (float)this.getFloatVal("vchratio");
    }

    public float getVideoAspect()
    {
	    return nGetAspect(getNdk());
    }

    public int getRawWidth()
    {
        return nGetRawWidth(getNdk());
    }

    public int getRawHeight()
    {
        return nGetRawHeight(getNdk());
    }

    public int getRawRotation()
    {
        return nGetRawRotation(getNdk());
    }

    /**
     * Created once from the native effect bound under the name "vadjust". Later calls reuse the
     * wrapper without asking native again.
     */
    private AmVideoAdjustEffect videoAdjustEffect = null;
    public AmVideoAdjustEffect getAdjustEffect() {
        if(videoAdjustEffect ==null){
            videoAdjustEffect = new AmVideoAdjustEffect(nGetBindEffect(getNdk(), "vadjust"));
        }
        return videoAdjustEffect;
    }

    /**
     * Cached the same way as the adjust effect, using the bound name "venhance".
     */
    private AmVideoEnhanceEffect videoEnhanceEffect = null;
    public AmVideoEnhanceEffect getEnhanceEffect() {
        if(videoEnhanceEffect == null){
            videoEnhanceEffect = new AmVideoEnhanceEffect(nGetBindEffect(getNdk(), "venhance"));
        }
        return videoEnhanceEffect;
    }

    /**
     * Unlike the two effect getters, this handle comes from a dedicated native call,
     * nGetAudioEffectMgr, rather than a lookup by name.
     */
    private AmAudioEffectManager audioEffectMgr = null;
    public AmAudioEffectManager getAudioEffectMgr(){
        if(audioEffectMgr ==null)
            audioEffectMgr = new AmAudioEffectManager(nGetAudioEffectMgr(getNdk()));
        return audioEffectMgr;
    }

    /**
     * native functions
     */
    protected native long nGetAudioEffectMgr(long ndk);

    private native void nSetFilePath(long ndk, String filePath);
    private native void nSetResId(long ndk, int resId);
    private native void nSetSpeed(long ndk, double speed);
    private native void nSetTone(long ndk, double pitchSemiTones, double tempoChange, double rateChange);
    private native void nSetVolume(long ndk, double volume);
    private native void nSetLoop(long ndk, boolean loop);

    private native void nSetTrimIn(long ndk, long trimIn);
    private native void nSetTrimOut(long ndk, long trimOut);
    private native void nSetTrimRange(long ndk, long trimIn, long trimOut);

    private native String nGetFilePath(long ndk);
    /**
     * Looks up a bound effect by name and returns its native handle. getAdjustEffect and
     * getEnhanceEffect wrap that handle.
     */
    private native long nGetBindEffect(long ndk, String effectName);
    private native long nGetTrimIn(long ndk);
    private native long nGetTrimOut(long ndk);
    private native double nGetVolume(long ndk);
    private native float nGetAspect(long ndk);
    private native int nGetRawWidth(long ndk);
    private native int nGetRawHeight(long ndk);
    private native int nGetRawRotation(long ndk);
}
