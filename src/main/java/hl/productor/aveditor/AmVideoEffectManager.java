/*
 * Adds video effects to the native effect queue of a mark. Each add method asks the inherited
 * nAppendEffect to append an effect by its native name on the object behind getNdk(), then wraps a
 * non-zero handle in the matching Java class. Engine effects take their name from
 * getEngineTemplate, so an engine type outside 1..3 appends nothing.
 */
package hl.productor.aveditor;

import hl.productor.aveditor.effect.AmAdvanceMosAicEffect;
import hl.productor.aveditor.effect.AmEngineEffect;
import hl.productor.aveditor.effect.AmMaskShapeEffect;
import hl.productor.aveditor.effect.AmVideoMattingEffect;
import hl.productor.aveditor.effect.AmVideoMoveZoomEffect;
import hl.productor.aveditor.effect.AmWaterMarkRemoveEffect;

/**
 * Video effects of a timeline, track or clip. Each add appends to the queue of the given mark
 * and wraps the new handle, or returns null when the native side made none.
 */
public class AmVideoEffectManager extends AmAVCommonEffectManager {
    public AmVideoEffectManager(long ndk) {
        super(ndk);
    }

    /**
     * Template names of the three FX engines; unknown types have none.
     */
    public static String getEngineTemplate(int engineType) {
        // Example: engineType 2 gives "eng2template". Types 0 or 4 give null, which
        // addEngineEffect treats as no effect.
        return engineType >= 1 && engineType <= 3 ? "eng" + engineType + "template" : null;
    }

    public AmWaterMarkRemoveEffect addWaterMarkRemoveEffect(int mark) {
        long n = nAppendEffect(getNdk(), mark, "wmremove");
        return n != 0 ? new AmWaterMarkRemoveEffect(n) : null;
    }

    public AmEngineEffect addEngineEffect(int mark, int engineType) {
        String name = getEngineTemplate(engineType);
        // A null name skips the native call entirely, so an unknown engine type leaves the queue
        // unchanged and the method returns null.
        long n = name != null ? nAppendEffect(getNdk(), mark, name) : 0;
        return n != 0 ? new AmEngineEffect(n) : null;
    }

    public AmVideoMoveZoomEffect addMoveZoomEffect(int mark) {
        long n = nAppendEffect(getNdk(), mark, "movezoom");
        return n != 0 ? new AmVideoMoveZoomEffect(n) : null;
    }

    public AmMaskShapeEffect addMaskShapeEffect(int mark) {
        long n = nAppendEffect(getNdk(), mark, "maskshape");
        return n != 0 ? new AmMaskShapeEffect(n) : null;
    }

    public AmVideoMattingEffect addVideoMattingEffect(int mark) {
        long n = nAppendEffect(getNdk(), mark, "matting");
        return n != 0 ? new AmVideoMattingEffect(n) : null;
    }

    public AmAdvanceMosAicEffect addAdvanceMosaicEffect(int mark) {
        long n = nAppendEffect(getNdk(), mark, "advmosaic");
        return n != 0 ? new AmAdvanceMosAicEffect(n) : null;
    }
}
