/*
 * Extends the transform effect with background, canvas ratio, cut rectangle, cut rotation and
 * blend settings, each kept as a keyed property. Background values also have matching getters.
 * Integer constants give the codes for blend mode, background mode and layout mode. A static
 * helper asks native for the layout scale without needing an instance.
 */
package hl.productor.aveditor.effect;

import hl.productor.aveditor.AmVec3;
import hl.productor.aveditor.AmVec4;

public class AmVideoNormEffect extends AmVideoTransformEffect {
    public AmVideoNormEffect(long ndk) {
        super(ndk);
    }

    /**
     * Codes passed to setBlendMode and written as the "blendmode" property.
     */
    public static final int kBlendModeNormal      = 0;
    public static final int kBlendModeMultiply    = 1;
    public static final int kBlendModeSoftLight   = 2;
    public static final int kBlendModeOverlay     = 3;
    public static final int kBlendModeHardLight   = 4;
    public static final int kBlendModeScreen      = 5;
    public static final int kBlendModeDarken      = 6;
    public static final int kBlendModeLighten     = 7;
    public static final int kBlendModeColorDodge  = 8;
    public static final int kBlendModeColorBurn   = 9;
    public static final int kBlendModeLinearBurn  = 10;

    /**
     * Codes for setBackGroundMode and for the bgMode argument of calNoncustomLayoutScale.
     */
    public static final int kBackGroundModeBlur = 0;
    public static final int kBackGroundModeSolidColor = 1;
    public static final int kBackGroundModePict = 2;
    public static final int kBackGroundModePictBlur = 3;

    /**
     * Layout mode codes.
     */
    public static final int kModeAutoLayout = 0;
    public static final int kModeCutClip = 1;
    public static final int kModeCustom = 2;

    public void setBackGroundMode(int bgmode) { this.setIntVal("bgmode",bgmode); }
    public void setBackGroundColor(AmVec4 color) { this.setVec4Val("bgcolor", color); }
    public void setBackGroundImage(String imgfile) { this.setStringVal("bgpic", imgfile); }
    public void setBackGroundBlurLevel(int blurlevel) { this.setIntVal("bgblurlevel", blurlevel); }

    //alwaysbg
    public void setAlwaysDrawBG(boolean alwaysBg) { this.setIntVal("alwaysbg", alwaysBg ? 1 : 0); }

    /**
     * The value from getIntVal is narrowed with an int cast. It holds whatever setBackGroundMode
     * last wrote.
     */
    public int getBackGroundMode() { return (int)this.getIntVal("bgmode"); }
    public String getBackGroundImage() { return this.getStringVal("bgpic"); }
    public int getBackGroundBlurLevel() { return (int)this.getIntVal("bgblurlevel");}
    public AmVec4 getBackGroundColor() { return this.getVec4Val("bgcolor"); }

    public void setVideoCanvasHeightRatio(float videoCanvasHeightRatio) {
        this.setFloatVal("vchratio", videoCanvasHeightRatio);
    }
    public float getVideoCanvasHeightRatio() {
        return (float)this.getFloatVal("vchratio");
    }

    //setCutRect
    public void setCutRect(AmVec4 cutrect) {
        this.setVec4Val("cutrect", cutrect);
    }
    //cutrot
    public void setCutRotateXYZ(AmVec3 cutrot) {
        this.setVec3Val("cutrot", cutrot);
    }
    //blendmode
    public void setBlendMode(int mode) {
        this.setIntVal("blendmode", mode);
    }

    /**
     * Static, so it passes 0 as the native handle. Width, height, bgMode and
     * videoCanvasHeightRatio go to native unchanged; for example, bgMode kBackGroundModeBlur is
     * passed as 0.
     */
    public static float calNoncustomLayoutScale(float width, float height, int bgMode, float videoCanvasHeightRatio)
    {
        return nCalNoncustomLayoutScale(0, width, height, bgMode, videoCanvasHeightRatio);
    }

    static private native float nCalNoncustomLayoutScale(long ndk, float width, float height, int bgMode, float videoCanvasHeightRatio);
}
