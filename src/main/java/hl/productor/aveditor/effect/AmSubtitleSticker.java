/*
 * Adds text features to a video sticker. It provides a lazily created attribute configurer, writes
 * line height and wrap flags as keyed properties, and runs a native query for the normalized size
 * of the text currently cached.
 */
package hl.productor.aveditor.effect;

import hl.productor.aveditor.AmVec2;

public class AmSubtitleSticker extends AmVideoSticker {
    public AmSubtitleSticker(long ndk) {
        super(ndk);
    }

    private AimaTextAttributeConfiger attributeApplier;

    /**
     * getAttributeApplier and getTextAttributeConfiger share one field. Whichever is called first
     * creates the configurer, and both return that object afterwards.
     */
    public AimaTextAttributeConfiger getAttributeApplier(){
        if(attributeApplier == null){
            attributeApplier = new AimaTextAttributeConfiger(this, getNdk());
        }
        return  attributeApplier;
    }

    public AimaTextAttributeConfiger getTextAttributeConfiger(){
        if(attributeApplier == null){
            attributeApplier = new AimaTextAttributeConfiger(this, getNdk());
        }
        return  attributeApplier;
    }

    public void setNormLineHeight(float normLineHeight){
        this.setFloatVal("lineHeight",normLineHeight);
    }

    public void setAutoWarp(boolean auto){
        // Written as a long, 1 or 0, under the key "autowrap".
        this.setIntVal("autowrap",auto?1l:0l);
    }

    /**
     * Native fills the caller's vector in place, and its boolean result is passed back for the
     * caller to check.
     */
    public boolean getTextCurrCacheNormSize(AmVec2 normSize){
        return this.nGetTextCurrCacheNormSize(getNdk(), normSize);
    }

    /**
     * Starts from (0,0), which is what comes back if native leaves the vector untouched. The
     * native boolean is dropped here; use getTextCurrCacheNormSize to see it.
     */
    public AmVec2 getTextCurrentCacheNormSize(){
        AmVec2 normSize = new AmVec2(0,0);
        this.nGetTextCurrCacheNormSize(getNdk(),normSize);
        return normSize;
    }

    private native boolean nGetTextCurrCacheNormSize(long ndk,Object normSize);
}
