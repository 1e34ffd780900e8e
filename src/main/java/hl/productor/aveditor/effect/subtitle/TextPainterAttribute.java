/*
 * Holds the subtitle text style, which native code fills through NdkAttributeSetter callbacks
 * keyed by byte codes, and applies it to TextPaint objects. createTextPainter builds a paint from
 * font, size, weight, skew and letter spacing. applyStrokeAttr and applyGradients then switch that
 * paint between a stroke pass and a fill pass by choosing style, color, shadow and shader.
 * Typefaces are looked up by name in a static map shared by all instances.
 */
package hl.productor.aveditor.effect.subtitle;

import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.text.TextPaint;

import hl.productor.aveditor.AmVec2;
import hl.productor.aveditor.AmVec4;

import java.util.LinkedHashMap;

/**
 * Text attributes set through the NdkAttributeSetter callbacks
 * (onResetAttr, onSetFloatAttr etc).
 */
public class TextPainterAttribute extends NdkAttributeSetter {
    /**
     * TextPainter lays out normal and left the same way, with every line starting at x 0.
     */
    public static final int kTextAlignNormal = 0;
    public static final int kTextAlignLeft = 1;
    public static final int kTextAlignCenter = 2;
    public static final int kTextAlignRight = 3;

    /**
     * Codes received by the onSet and onReset callbacks; each callback ignores codes it has no
     * case for.
     */
    private static final byte kAttrFontName = 0;

    private static final byte kAttrFontSize = 1;
    private static final byte kAttrBold = 2;
    private static final byte kAttrItalic = 3;

    private static final byte kAttrTextColor = 4;
    private static final byte kAttrTextGradientColor = 5;
    private static final byte kAttrKern = 6;
    private static final byte kAttrStrokeWidth = 7;
    private static final byte kAttrStrokeColor = 8;
    private static final byte kAttrStrokeGradientColor = 9;

    private static final byte kAttrShadowBlurRadius = 10;
    private static final byte kAttrShadowOffset = 11;
    private static final byte kAttrShadowColor = 12;

    private static final byte kAttrAlign = 13;




    /**
     * Key into fontTypeFaceMap; a name with no entry falls back to sans serif.
     */
    public String fontName = "0";
    public String fontPath = "";


    public float fontSize = 50;
    public boolean bold = false;
    public boolean italic = false;
    /**
     * Components set in place by onSetVec4Attr; TextPainter reads w as the alpha.
     */
    public AmVec4 textColor = new AmVec4(0,0,0,1);
    public TextGradientColor textGradientColor = null;
    public float kern = 0;

    public float strokeWidth = 0;
    public AmVec4 strokeColor = new AmVec4(0,0,0,0);
    public TextGradientColor strokeGradientColor = null;

    public float shadowBlurRadius = 0;
    public AmVec2 shadowOffset = new AmVec2(0,0);
    public AmVec4 shadowColor = new AmVec4(0,0,0,0);

    public int align = 0;

    /**
     * Static and shared, and replaced as a whole by setFontTypeFaceMap; null is allowed because
     * getTypeFace checks it.
     */
    public static LinkedHashMap<String,Typeface> fontTypeFaceMap = new LinkedHashMap<>();
    public static void setFontTypeFaceMap(LinkedHashMap<String, Typeface> fontTypeFaceMap) {
        TextPainterAttribute.fontTypeFaceMap = fontTypeFaceMap;
    }

    public static Typeface getTypeFace(String fontName)
    {
        Typeface tf = null;
        if(fontTypeFaceMap != null)
        {
            tf = fontTypeFaceMap.get(fontName);
        }
        if(tf == null)
            tf = Typeface.SANS_SERIF;

        return tf;
    }

    private Paint.Align getPaintAlign()
    {
        // Center and right map to the Paint values; any other value gives left.
        switch (align)
        {
            case kTextAlignCenter:
                return Paint.Align.CENTER;
            case kTextAlignRight:
                return Paint.Align.RIGHT;
        }
        // left or  default
        return Paint.Align.LEFT;
    }

    public TextPaint createTextPainter(boolean stroke)
    {
        // Raises the stored field itself to at least 16, so later reads such as the scaling in
        // drawUnicode see 16 where 10 was set.
        fontSize = Math.max(fontSize,16);
        TextPaint paint = new TextPaint();

        paint.setAntiAlias(true);
        paint.setTypeface(getTypeFace(fontName));
        paint.setTextSize(fontSize);
        paint.setFakeBoldText(bold);//设置是否为粗体文字
        // A negative skew slants glyphs to the right to fake italics.
        paint.setTextSkewX(italic ? -0.25f : 0);
        // Kern goes to letter spacing, which Paint measures in ems.
        paint.setLetterSpacing(kern);
        applyStrokeAttr(paint,stroke);
        return paint;
    }

    private void applyShadow(TextPaint targetPainter,boolean isStroke)
    {
        // A shadow is set only when asked for and the blur is positive; otherwise it is cleared so
        // the previous pass's shadow does not carry over.
        if(isStroke && shadowBlurRadius > 0)
            targetPainter.setShadowLayer(shadowBlurRadius,shadowOffset.x,shadowOffset.y,shadowColor.argb());
        else
            targetPainter.clearShadowLayer();
    }

    public void applyStrokeAttr(TextPaint targetPainter,boolean isStroke)
    {
        // Stroke pass draws fill-and-stroke in the stroke color with the shadow; the fill pass
        // uses the text color and keeps a shadow only if no visible stroke exists, so the shadow
        // is cast once.
        boolean wantDraw = isStroke && strokeWidth > 0;
        targetPainter.setStrokeWidth(wantDraw ?strokeWidth : 0);
        targetPainter.setStyle(wantDraw ? Paint.Style.FILL_AND_STROKE : Paint.Style.FILL);
        targetPainter.setColor(wantDraw ? strokeColor.argb() : textColor.argb());
        if(wantDraw)
        {
            applyShadow(targetPainter, true);
        }
        else {
            applyShadow(targetPainter, strokeWidth <=0 || strokeColor.transparent() );
        }
    }

    public void applyGradients(TextPaint targetPainter,boolean isStroke,RectF shaderBoundsRect,float x,float y)
    {
        // The stroke pass gets the stroke gradient and the fill pass the text gradient; any other
        // case clears the shader so the plain color from applyStrokeAttr shows.
        boolean wantDraw = isStroke && strokeWidth > 0;
        if(wantDraw && strokeGradientColor != null)
        {
            strokeGradientColor.applyGradientColor(targetPainter,shaderBoundsRect,x,y);
        }
        else if(!wantDraw && textGradientColor != null)
        {
            textGradientColor.applyGradientColor(targetPainter,shaderBoundsRect,x,y);
        }
        else
        {
            targetPainter.setShader(null);
        }
    }

    /**
     * Creates the gradient object on first request so the caller can fill it; onResetAttr sets it
     * back to null.
     */
    public Object getGradientColor(boolean isStroke) {
        if(isStroke)
        {
            if(strokeGradientColor == null)
                strokeGradientColor = new TextGradientColor();
            return strokeGradientColor;
        }
        if(textGradientColor == null)
            textGradientColor = new TextGradientColor();
        return textGradientColor;
    }

    @Override
    protected void onResetAttr(int code) {
        // Only the two gradient codes can be reset; other codes are ignored.
        switch (code)
        {
            case kAttrTextGradientColor:
                textGradientColor = null;
                break;
            case kAttrStrokeGradientColor:
                strokeGradientColor= null;
                break;
        }
    }
    @Override
    protected void onSetStringAttr(int code,String value) {
        switch (code)
        {
            case kAttrFontName:
                fontName = value;
                break;
        }
    }

    @Override
    protected void onSetFloatAttr( int code,double value) {
        switch (code)
        {
            case kAttrFontSize:
                fontSize = (float) value;
                break;
            case kAttrKern:
                kern = (float) value;
                break;
            case kAttrStrokeWidth:
                strokeWidth = (float)value;
                break;
            case kAttrShadowBlurRadius:
                shadowBlurRadius = (float)value;
                break;
        }
    }

    @Override
    protected void onSetIntAttr( int code, long value) {
        // Any non-zero value turns bold or italic on; align takes the raw value, which
        // getPaintAlign and TextPainter compare with the kTextAlign constants.
        switch (code)
        {
            case kAttrBold:
                bold = value != 0;
                break;
            case kAttrItalic:
                italic = value != 0;
                break;
            case kAttrAlign:
                align = (int)value;
                break;
        }

    }

    @Override
    protected void onSetVec2Attr(int code,double x, double y) {
        switch (code)
        {
            case kAttrShadowOffset:
                shadowOffset.set((float) x,(float)y);
                break;
        }
    }

    @Override
    protected void onSetVec4Attr( int code,double x, double y,double z,double w) {
        switch (code)
        {
            case kAttrTextColor:
                textColor.set((float)x,(float)y,(float)z,(float)w);
                break;
            case kAttrStrokeColor:
                strokeColor.set((float)x,(float)y,(float)z,(float)w);
                break;
            case kAttrShadowColor:
                shadowColor.set((float) x,(float)y,(float)z,(float)w);
                break;
        }
    }

}
