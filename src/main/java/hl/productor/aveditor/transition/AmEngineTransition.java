/*
 * Configures an engine-driven video transition bound to the native handle returned by getNdk().
 * Most values go through the inherited keyed setters and getters under fixed keys, so a getter
 * reads back whatever the matching setter stored under the same key. The effect directory, webp,
 * video effect file and slot settings skip the keyed store and go straight to private native
 * methods. The setters are grouped for engine 1, engine 2 and engine 3, and nothing here enforces
 * which group applies or the order of calls.
 */
package hl.productor.aveditor.transition;

import hl.productor.aveditor.AmVec2;
import hl.productor.aveditor.AmVec4;
import hl.productor.aveditor.AmVideoTransition;
import hl.productor.aveditor.effect.EESlotSetting;
import hl.productor.aveditor.utils.ThreadUtils;

import java.util.ArrayList;

public class AmEngineTransition extends AmVideoTransition {

    public AmEngineTransition(long ndk) {
        super(ndk);
    }

    // json main params-----------------------------------------------------------------------------
    public void setJsonDuration(long jsonDuration) {
        setIntVal("jsondur", jsonDuration);
    }

    public void setJsonScale(float jsonScale){
        setFloatVal("jsonscale", jsonScale);
    }

    public void setJsonAspect(AmVec2 aspect){
        setVec2Val("jsonaspect", aspect);
    }

    public long getJsonDuration() {
        return getIntVal("jsondur");
    }

    public long getJsonPlayMode() {
        return getIntVal("jsonplaymode");
    }

    public void setJsonPlayMode(long mode){
        setIntVal("jsonplaymode", mode);
    }

    //json engine1 params
    public void setEng1EffectDir(String effectDir) {
        nSetEng1EffectDir(getNdk(), effectDir);
    }

    //json engine2  params
    public void setEng2JsonVideoHeader(boolean hasHeader){
        // Stored as an integer flag, 1 for true and 0 for false.
        setIntVal("jsonvheader", hasHeader?1:0);
    }

    public void setEng2JsonEffectRange(long start, long end){
        setIntVal("jsonstime", start);
        // Start and end are written under two separate keys, one call each.
        setIntVal("jsonetime", end);
    }
    //json engine2 webp params
    public void setEng2Webp(String webpPath, boolean noLoop){
        nSetEng2Webp(getNdk(), webpPath, noLoop);
    }

    public void setEng23VideoFxFile(String videofx) {
        // The last argument is true when the caller is not on the main thread, so the native side
        // learns which thread made the request.
        nSetEng23VideoFxFile(getNdk(), videofx, !ThreadUtils.isInMainThread());
    }
    //engine3 slot params
    public void setEng3Slots(ArrayList<EESlotSetting> slots){
        // The list is copied into an Object array and its length is passed as the slot count, so
        // every element of the list is sent.
        Object[] array = slots.toArray();
        nSetEng3Slots(getNdk(), array, array.length);
    }

    public void setEng3Slots(EESlotSetting[] slots, int slotNum){
        nSetEng3Slots(getNdk(), slots, slotNum);
    }
    public void setEng3SolidSlotColor(int index, AmVec4 color){
        nSetEng3SolidSlotColor(getNdk(), index, color);
    }


    private native void nSetEng1EffectDir(long ndk, String effectDir);
    private native void nSetEng23VideoFxFile(long ndk, String videofx, boolean inSubThread);
    private native void nSetEng2Webp(long ndk, String webpPath, boolean noLoop);
    private native void nSetEng3Slots(long ndk, Object[] slots, int slotNum);
    private native void nSetEng3SolidSlotColor(long ndk, int index, Object color);
}
