/*
 * Plain holder of three mutable AmVec2 values, each (0, 0) until written.
 */
package hl.productor.aveditor.effect.subtitle;

import hl.productor.aveditor.AmVec2;

/**
 * Metrics of one glyph drawn by TextPainter.drawUnicode, in units of the font size: the glyph's
 * origin inside its bitmap, the bitmap's size, and the advance to the next glyph.
 */
public class FontCharAttr {
    public AmVec2 origin = new AmVec2(0, 0);
    public AmVec2 size = new AmVec2(0, 0);
    public AmVec2 advance = new AmVec2(0, 0);
}
