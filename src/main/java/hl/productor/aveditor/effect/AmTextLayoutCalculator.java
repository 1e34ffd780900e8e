/*
 * Owns a native text layout object created in the constructor. Callers set the font attributes and
 * the text, then ask for the text's normalized size. release() or finalization frees the native
 * object and sets the stored handle to 0.
 */
package hl.productor.aveditor.effect;

import hl.productor.aveditor.AmObject;
import hl.productor.aveditor.AmVec2;
import hl.productor.aveditor.effect.subtitle.TextPainterAttribute;

public class AmTextLayoutCalculator  extends AmObject {

    public AmTextLayoutCalculator()
    {
        // The base object is built with handle 0, and the handle returned by nCreate is stored
        // right after.
        super(0);
        setNdk(nCreate());
    }

    @Override
    protected void finalize() throws Throwable {
        nFinalize(getNdk());
        setNdk(0);
        super.finalize();
    }

    /**
     * Frees the native object immediately instead of at garbage collection. The handle is then set
     * to 0, so any later call passes 0 to native.
     */
    public void release()
    {
        nFinalize(getNdk());
        setNdk(0);
    }

    //设置字体属性
    public void setFontAttribute(TextPainterAttribute atr)
    {
        nSetFontAttribute(getNdk(), atr);
    }

    // 设置文字内容
    public void setText(String text)
    {
        nSetText(getNdk(), text);
    }

    // 计算文字归一化尺寸
    public AmVec2 getTextNormSize(float normshrink)
    {
        // The native result comes back as an Object and is cast to AmVec2. normshrink is forwarded
        // unchanged.
        return (AmVec2)nGetNormSize(getNdk(), normshrink);
    }

    /*************************************************************
    * native functions
     *************************************************************/
    private native long nCreate();
    private native void nFinalize(long ndk);
    private native void nSetFontAttribute(long ndk,Object atr);
    private native Object nGetNormSize(long ndk,float normshrink);
    private native void nSetText(long ndk, String text);

}
