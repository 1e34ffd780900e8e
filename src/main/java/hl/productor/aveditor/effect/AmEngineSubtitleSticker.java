/*
 * Wraps a native subtitle sticker, reached through the handle from getNdk(), for Java callers.
 * Text attributes are edited through AimaTextAttributeConfiger objects that are created lazily,
 * one per text index, and kept in a map. The default value of each attribute for a text index is
 * read back from native by string key. Slot count and text bounds are queried from native, and
 * slot positions are mapped to screen coordinates through further native calls.
 */
package hl.productor.aveditor.effect;

import hl.productor.aveditor.AmVec3;
import hl.productor.aveditor.AmVec4;

import java.util.HashMap;

public class AmEngineSubtitleSticker extends AmEngineSticker {
    public AmEngineSubtitleSticker(long ndk) {
        super(ndk);
    }

    /**
     * Cache keyed by text index. Each entry is created once in getAttributeApplier(int) and reused
     * after that, so callers see the same object on every later lookup.
     */
    final HashMap<Integer,AimaTextAttributeConfiger > attributeAppliers = new HashMap<Integer, AimaTextAttributeConfiger >();
    /**
     * Shorthand for text index 0. It returns the same cached instance as
     * getTextAttributeConfiger().
     */
    public AimaTextAttributeConfiger getAttributeApplier(){
        return getAttributeApplier(0 );
    }

    /**
     * On a miss, this builds an applier bound to this sticker and its current native handle, then
     * stores it. For example, a first call with 2 creates and caches an applier, and a second call
     * with 2 returns that same object. Any int is accepted; nothing here checks it against
     * getSlotCount().
     */
    public AimaTextAttributeConfiger  getAttributeApplier(int textno){
        if(attributeAppliers.containsKey(textno))
        {
            return attributeAppliers.get(textno);
        }
        AimaTextAttributeConfiger  applier = new AimaTextAttributeConfiger (textno,this, getNdk());
        attributeAppliers.put(textno , applier);
        return applier;
    }

    public AimaTextAttributeConfiger getTextAttributeConfiger(){
        return getAttributeApplier(0 );
    }

    /**
     * Kept as the float property "fixaspect". The getter reads it back through getFloatVal and
     * casts the result to float.
     */
    public void setEng1TextFixAspect(float aspect)
    {
        this.setFloatVal("fixaspect", aspect);
    }

    public float getEng1TextFixAspect() {
        return (float) this.getFloatVal("fixaspect");
    }

    public String getDefaultText(int textno){
        return this.nGetDefTextStringVal(this.getNdk(),textno,"def_text");
    }

    public AmVec4 getDefaultColor(int textno){
        return this.nGetDefTextVec4Val(this.getNdk(),textno,"def_color");
    }
    public AmVec4 getDefaultStrokeColor(int textno){
        return this.nGetDefTextVec4Val(this.getNdk(),textno,"def_stroke_color");
    }
    public int getDefaultStrokeWidth(int textno){
        return this.nGetDefTextIntVal(this.getNdk(),textno,"def_stroke_width");
    }

    public int getDefaultAlignment(int textno){
        return this.nGetDefTextIntVal(this.getNdk(),textno,"def_alignment");
    }

    /**
     * Native keeps the flag as an int. Only a value of exactly 1 maps to true, so 0 or any other
     * number gives false.
     */
    public boolean getDefaultBold(int textno){
        return this.nGetDefTextIntVal(this.getNdk(),textno,"def_bold")==1;
    }

    public boolean getDefaultLean(int textno){
        return this.nGetDefTextIntVal(this.getNdk(),textno,"def_lean")==1;
    }

    public int getDefaultRowSpacing(int textno){
        return this.nGetDefTextIntVal(this.getNdk(),textno,"def_rowspacing");
    }

    public int getDefaultTextSize(int textno){
        return this.nGetDefTextIntVal(this.getNdk(),textno,"def_textsize");
    }

    public String getDefaultFontName(int textno){
        return this.nGetDefTextStringVal(this.getNdk(),textno,"def_fontname");
    }

    public String getDefaultFontId(int textno){
        return this.nGetDefTextStringVal(this.getNdk(),textno,"def_fontid");
    }

    public int getDefaultCharSpacing(int textno){
        return this.nGetDefTextIntVal(this.getNdk(),textno,"def_charspacing");
    }

    public int getDefaultDuration(int textno){
        return this.nGetDefTextIntVal(this.getNdk(),textno,"def_duration");
    }

    public int getSlotCount()
    {
        return  nGetSlotCount(this.getNdk());
    }

    /**
     * The slot index goes straight to native with no range check against getSlotCount() in Java.
     */
    public AmVec4 getDefTextBounds(int slot) {
        return nGetTextBounds(this.getNdk(), slot);
    }

    public int getDefaultOrientation(int textno){
        return this.nGetDefTextIntVal(this.getNdk(),textno,"def_orientation");
    }

    /**
     * The native result comes back as a plain Object and is cast to AmVec3[], so a result of any
     * other type raises ClassCastException here. The output width and height, center and
     * calfulltext are forwarded unchanged.
     */
    public AmVec3[] mapInputFrameToScreen(int slot,float outwidth ,float outheight ,AmVec3 center,boolean calfulltext )
    {
        return ( AmVec3[])nMapInputFrameToScreen(this.getNdk(),slot ,  outwidth , outheight , center,  calfulltext );
    }

}
