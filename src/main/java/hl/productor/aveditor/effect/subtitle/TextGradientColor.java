/*
 * Builds a left-to-right LinearGradient across the bounds' width at a single y, or clears the
 * shader.
 */
package hl.productor.aveditor.effect.subtitle;

import android.graphics.LinearGradient;
import android.graphics.RectF;
import android.graphics.Shader;
import android.text.TextPaint;

/**
 * A horizontal colour gradient over the text bounds; positions may be null for even spacing.
 */
public class TextGradientColor {
    public int[] colors = new int[0];
    public float[] positions = null;

    public void applyGradientColor(TextPaint paint, RectF bounds, float x, float y) {
        // Fewer than two colours cannot form a gradient, so any previous shader is removed and the
        // paint's own colour applies.
        if (colors.length < 2) {
            paint.setShader(null);
            return;
        }
        // The bounds are relative to (x, y). Example: x 100 with bounds 0..50 spans 100..150, and
        // CLAMP holds the end colours beyond that.
        paint.setShader(new LinearGradient(x + bounds.left, y, x + bounds.right, y, colors, positions, Shader.TileMode.CLAMP));
    }
}
