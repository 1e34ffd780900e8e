/*
 * Configures an engine effect on its native object. File and folder sources go through dedicated
 * native calls. Flags, JSON timing, scale, aspect and play mode are stored as keyed values with
 * the inherited setters and read back with the matching getters.
 */
package hl.productor.aveditor.effect;

import hl.productor.aveditor.AmVec2;
import hl.productor.aveditor.utils.ThreadUtils;

/**
 * An effect drawn by one of the FX engines (1: effect folder, 2: videofx/webp, 3: config json).
 * Its JSON timing is set in microseconds.
 */
public class AmEngineEffect extends AmVideoSticker {
    public AmEngineEffect(long ndk) {
        super(ndk);
    }

    public void setEng1EffectDir(String effectDir) {
        nSetEng1EffectDir(getNdk(), effectDir);
    }

    public String getEng1EffectDir() {
        // Read from the keyed value store, not from a field kept in this object.
        return getStringVal("eng1dir");
    }

    public void setEng1LocalFx(boolean localFx) {
        setIntVal("eng1localfx", localFx ? 1 : 0);
    }

    public void setEng23VideoFxFile(String videofx) {
        // The last argument is true when this is called off the main thread, telling the native
        // side which kind of thread it is on.
        nSetEng23VideoFxFile(getNdk(), videofx, !ThreadUtils.isInMainThread());
    }

    public void setEng2Webp(String webpPath, boolean noLoop) {
        nSetEng2Webp(getNdk(), webpPath, noLoop);
    }

    public void setEng2JsonEffectRange(long start, long end) {
        setIntVal("jsonstime", start);
        setIntVal("jsonetime", end);
    }

    public void setEng3ConfigPath(String configPath) {
        nSetEng3ConfigPath(getNdk(), configPath);
    }

    public void setAETextConfigPath(String configPath) {
        setStringVal("aetextconfig", configPath);
    }

    public void setJsonDuration(long jsonDuration) {
        setIntVal("jsondur", jsonDuration);
    }

    public long getJsonDuration() {
        // getIntVal returns a long, so the duration comes back at full width without narrowing.
        return getIntVal("jsondur");
    }

    public void setJsonScale(float jsonScale) {
        setFloatVal("jsonscale", jsonScale);
    }

    public float getJsonScale() {
        // The stored value is a double, so it is narrowed to float here.
        return (float) getFloatVal("jsonscale");
    }

    public void setJsonAspect(AmVec2 aspect) {
        setVec2Val("jsonaspect", aspect);
    }

    public AmVec2 getJsonAspect() {
        return getVec2Val("jsonaspect");
    }

    public void setJsonPlayMode(long mode) {
        setIntVal("jsonplaymode", mode);
    }

    public long getJsonPlayMode() {
        return getIntVal("jsonplaymode");
    }

    /**
     * Sets one adjustable parameter of the FX by index; resetParams returns all to their defaults.
     */
    public void setUserParams(int index, float value) {
        // Index and value go straight to the native side with no range check here.
        nSetUserParam(getNdk(), index, value);
    }

    public void resetParams() {
        nResetParams(getNdk());
    }

    private native void nSetEng1EffectDir(long ndk, String effectDir);
    private native void nSetEng23VideoFxFile(long ndk, String videofx, boolean inSubThread);
    private native void nSetEng2Webp(long ndk, String webpPath, boolean noLoop);
    private native void nSetEng3ConfigPath(long ndk, String configPath);
    private native void nSetUserParam(long ndk, int index, float value);
    private native void nResetParams(long ndk);
}
