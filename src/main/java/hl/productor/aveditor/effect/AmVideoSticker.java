/*
 * A transform-effect sticker that adds one native call for setting animation type, id, time and
 * relative speed.
 */
package hl.productor.aveditor.effect;

public class AmVideoSticker extends AmVideoTransformEffect {
    public AmVideoSticker(long ndk) {
        super(ndk);
    }

    public void setAnimateInfo(int atype, int animateId, long time, float nrelspeed)
    {
        nSetAnimateInfo(getNdk(), atype, animateId, time, nrelspeed);
    }

    private native void nSetAnimateInfo(long ndk, int type, int animateId, long time, float nrelspeed);
}
