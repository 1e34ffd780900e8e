/*
 * Drives a native collage effect that arranges inputs in numbered slots. The layout is set from a
 * classic collage file. Slots can then be counted, measured, picked by a point, and moved, scaled
 * or rotated one at a time through native calls. Highlight, border and background appearance are
 * plain properties set by string key.
 */
package hl.productor.aveditor.effect;

import hl.productor.aveditor.AmVec2;
import hl.productor.aveditor.AmVec3;
import hl.productor.aveditor.AmVec4;
import hl.productor.aveditor.VideoEffect;

public class AmVideoCollage extends VideoEffect {
    public AmVideoCollage(long ndk) {
        super(ndk);
    }

    public int getSlotCount() {
        return nGetSlotCount(getNdk());
    }

    public AmVec4 getSlotArea(int slot){
        return nGetSlotArea(getNdk(),slot);
    }

    public float getCollageAspect() {
        return nGetCollageAspect(getNdk());
    }

    /**
     * Returns the index of the slot native finds at the given offset. The toscreen flag is
     * forwarded unchanged.
     */
    public int pickSlot( AmVec2 offset,boolean toscreen){
        return nPickSlot(getNdk(),offset,toscreen);
    }

    /**
     * Per-slot transforms use dedicated native calls because the keyed property setters below take
     * no slot index.
     */
    public void setPosition( int slot, AmVec3 pos,boolean screen){
        nSetPosition(getNdk(),slot,pos,screen);
    }

    public void setScale( int slot, AmVec2 scale){
        nSetScale(getNdk(),slot,scale);
    }

    public void setRotateDegree( int slot,float degree){
        nSetRotateDegree(getNdk(),slot,degree);
    }

    /**
     * Highlight, border and background values are stored by key with no range or slot-count checks
     * in Java.
     */
    public void setHLSlot(int hlslot) { setIntVal("hlslot", hlslot); }
    public void setHLColor(AmVec4 color) { this.setVec4Val("hlcolor", color); }
    public void setHLWidth(float hlwidth) { this.setFloatVal("hlwidth", hlwidth); }
    public void setBorderRoundRadius(float roundRadius) { setFloatVal("roundradius", roundRadius); }
    public void setBorderWidth(float borderwidth) { this.setFloatVal("borderwidth", borderwidth); }
    public void setBackGroundMode(int bgmode) { this.setIntVal("bgmode",bgmode); }
    public void setBackGroundColor(AmVec4 color) { this.setVec4Val("bgcolor", color); }
    public void setBackGroundImage(String imgfile) { this.setStringVal("bgpic", imgfile); }
    public void setBackGroundBlurLevel(int blurlevel) { this.setIntVal("bgblurlevel", blurlevel); }

    /**
     * The path and the abs flag are forwarded unchanged to native.
     */
    public void setClassicCollageFile(String conf, boolean abs){
        nSetClassicCollageFile(getNdk(), conf, abs);
    }

    private native void nSetClassicCollageFile(long ndk, String conf, boolean abs);
    private native void nSetPosition(long ndk, int slot, AmVec3 pos,boolean screen);
    private native void nSetScale(long ndk, int slot, AmVec2 scale);
    private native void nSetRotateDegree(long ndk, int slot,float degree);
    private native int nPickSlot(long ndk, AmVec2 offset,boolean toscreen);
    private native  AmVec4 nGetSlotArea(long ndk, int slot);
    private native int nGetSlotCount(long ndk);
    private native float nGetCollageAspect(long ndk);
}
