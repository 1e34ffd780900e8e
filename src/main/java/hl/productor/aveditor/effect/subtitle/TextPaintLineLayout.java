/*
 * Plain mutable record with accessors for width and height.
 */
package hl.productor.aveditor.effect.subtitle;

import hl.productor.aveditor.AmVec2;

/**
 * Geometry of one laid-out text line (TextPainter.getLinelayout), read by the native side: the
 * line's start x and baseline y, its width, and the font metrics (ascent negative, as Paint gives
 * it).
 */
public class TextPaintLineLayout {
    public AmVec2 linePosition = new AmVec2(0, 0);
    public float lineWidth = 0;
    public float ascent = 0;
    public float descent = 0;
    public float leading = 0;
    public boolean emptyLine = false;

    public float getLineWidth() {
        return lineWidth;
    }

    public float getLineHeight() {
        // Takes absolute values, so the sign of ascent does not matter. Example: ascent -30,
        // descent 8 and leading 2 give 40.
        return Math.abs(ascent) + Math.abs(descent) + Math.abs(leading);
    }
}
