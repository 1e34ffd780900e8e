/*
 * Sends text attributes of one text slot (textNo, 0 by default) to the native sticker object
 * behind ndk. Each setter passes an attribute code and its value through a typed native call.
 * Text, font size, stroke width and stroke colour are also cached here, so their getters answer
 * without a native call; the other attributes are write-only from this side.
 */
package hl.productor.aveditor.effect;

import hl.productor.aveditor.AmEffect;
import hl.productor.aveditor.AmVec2;
import hl.productor.aveditor.AmVec4;

/**
 * Sets the text attributes of one text of a subtitle sticker. The codes are those of
 * TextPainterAttribute, which the native side fills from them when it paints the text.
 */
public class AimaTextAttributeConfiger {
    /**
     * Codes are passed as-is to the native setters, so each must equal the matching
     * TextPainterAttribute code. The stroke gradient has no constant of its own and is sent as
     * kAttrTextGradientColor + 4.
     */
    private static final int kAttrFontName = 0;
    private static final int kAttrFontSize = 1;
    private static final int kAttrBold = 2;
    private static final int kAttrItalic = 3;
    private static final int kAttrTextColor = 4;
    private static final int kAttrTextGradientColor = 5;
    private static final int kAttrKern = 6;
    private static final int kAttrStrokeWidth = 7;
    private static final int kAttrStrokeColor = 8;
    private static final int kAttrShadowBlurRadius = 10;
    private static final int kAttrShadowOffset = 11;
    private static final int kAttrShadowColor = 12;
    private static final int kAttrAlign = 13;

    private final int textNo;
    /**
     * The getters return these cached copies. They reflect only values set through this object,
     * never native defaults, so a fresh configer reports "", 0 and transparent black.
     */
    private String text = "";
    private float textFontSize = 0;
    private float textStrokeWidth = 0;
    private AmVec4 textStrokeColor = new AmVec4(0, 0, 0, 0);
    private final AmEffect sticker;
    private final long ndk;

    public AimaTextAttributeConfiger(AmEffect sticker, long ndk) {
        this(0, sticker, ndk);
    }

    public AimaTextAttributeConfiger(int textNo, AmEffect sticker, long ndk) {
        this.textNo = textNo;
        this.sticker = sticker;
        this.ndk = ndk;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        // Caches the text, then passes it to the native side; getText never reads it back from
        // native.
        this.text = text;
        nSetText(ndk, textNo, text);
    }

    public void setTextFontName(String fontName) {
        nSetStringAttr(ndk, textNo, kAttrFontName, fontName);
    }

    public float getTextFontSize() {
        return textFontSize;
    }

    public void setTextFontSize(float size) {
        textFontSize = size;
        nSetFloatAttr(ndk, textNo, kAttrFontSize, size);
    }

    public float getTextStrokeWidth() {
        return textStrokeWidth;
    }

    public void setTextStrokeWidth(float width) {
        textStrokeWidth = width;
        nSetFloatAttr(ndk, textNo, kAttrStrokeWidth, width);
    }

    public AmVec4 getTextStrokeColor() {
        // Returns the stored AmVec4 itself. Changing its fields afterwards alters the cached value
        // but sends nothing to the native side.
        return textStrokeColor;
    }

    public void setTextStrokeColor(AmVec4 color) {
        textStrokeColor = color;
        // Components go out as doubles in x, y, z, w order, the same order setTextColor uses.
        nSetVec4Attr(ndk, textNo, kAttrStrokeColor, color.x, color.y, color.z, color.w);
    }

    public void setTextAligin(int align) {
        nSetIntAttr(ndk, textNo, kAttrAlign, align);
    }

    public void setTextColor(AmVec4 color) {
        nSetVec4Attr(ndk, textNo, kAttrTextColor, color.x, color.y, color.z, color.w);
    }

    public void setTextBold(boolean bold) {
        nSetIntAttr(ndk, textNo, kAttrBold, bold ? 1 : 0);
    }

    public void setTextItalic(boolean italic) {
        nSetIntAttr(ndk, textNo, kAttrItalic, italic ? 1 : 0);
    }

    public void setTextKern(float kern) {
        nSetFloatAttr(ndk, textNo, kAttrKern, kern);
    }

    /**
     * On: a half-transparent black shadow offset by (10, 10); off: no shadow.
     */
    public void setShadow(boolean on) {
        AmVec4 color = on ? new AmVec4(0f, 0f, 0f, 0.5f) : new AmVec4(0f, 0f, 0f, 0f);
        AmVec2 offset = on ? new AmVec2(10f, 10f) : new AmVec2(0f, 0f);
        // The blur radius is 4 when on and 0 when off. All three shadow values are sent on every
        // call, so switching off clears a previous shadow completely.
        nSetFloatAttr(ndk, textNo, kAttrShadowBlurRadius, on ? 4 : 0);
        nSetVec2Attr(ndk, textNo, kAttrShadowOffset, offset.x, offset.y);
        nSetVec4Attr(ndk, textNo, kAttrShadowColor, color.x, color.y, color.z, color.w);
    }

    /**
     * Colours run along the text; positions (0..1, one per colour) may be null for even spacing.
     */
    public void setTextGradientColor(boolean isStroke, AmVec4[] colors, float[] positions, int count) {
        // Flattens the colours into one RGBA float array. Example: with count 2, colors[0] fills
        // rgba[0..3] and colors[1] fills rgba[4..7]. count, not colors.length, sets how many
        // entries are read, so colors must hold at least count entries.
        float[] rgba = new float[count * 4];
        for (int i = 0; i < count; i++) {
            rgba[i * 4] = colors[i].x;
            rgba[i * 4 + 1] = colors[i].y;
            rgba[i * 4 + 2] = colors[i].z;
            rgba[i * 4 + 3] = colors[i].w;
        }
        // The stroke gradient goes out as code 9 (5 + 4) and the fill gradient as 5. positions
        // passes through unchanged, null included.
        nSetGradientAttr(ndk, textNo, isStroke ? kAttrTextGradientColor + 4 : kAttrTextGradientColor, rgba, positions, count);
    }

    /**
     * Native setters keyed by ndk and textNo; the attribute code selects which field of that text
     * is written.
     */
    private native void nSetText(long ndk, int textNo, String text);
    private native void nSetStringAttr(long ndk, int textNo, int code, String value);
    private native void nSetIntAttr(long ndk, int textNo, int code, long value);
    private native void nSetFloatAttr(long ndk, int textNo, int code, double value);
    private native void nSetVec2Attr(long ndk, int textNo, int code, double x, double y);
    private native void nSetVec4Attr(long ndk, int textNo, int code, double x, double y, double z, double w);
    private native void nSetGradientAttr(long ndk, int textNo, int code, float[] rgba, float[] positions, int count);
}
