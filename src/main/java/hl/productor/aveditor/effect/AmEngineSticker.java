/*
 * Adds native queries on the template's text slots to an engine effect: default text values per
 * text number, the slot count and bounds, and a mapping of a slot from input frame to screen
 * coordinates. They are protected so subclasses can call them with getNdk().
 */
package hl.productor.aveditor.effect;

import hl.productor.aveditor.AmVec3;
import hl.productor.aveditor.AmVec4;

/**
 * An engine effect placed as a sticker; its template's text slots are read back natively.
 */
public class AmEngineSticker extends AmEngineEffect {
    public AmEngineSticker(long ndk) {
        super(ndk);
    }

    protected native String nGetDefTextStringVal(long ndk, int textno, String key);
    protected native int nGetDefTextIntVal(long ndk, int textno, String key);
    protected native AmVec4 nGetDefTextVec4Val(long ndk, int textno, String key);
    protected native int nGetSlotCount(long ndk);
    protected native AmVec4 nGetTextBounds(long ndk, int slot);
    protected native Object nMapInputFrameToScreen(long ndk, int slot, float outwidth, float outheight, AmVec3 center, boolean calfulltext);
}
