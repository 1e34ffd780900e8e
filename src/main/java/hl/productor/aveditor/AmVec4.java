/*
 * Holds four mutable floats and converts between them and a packed Android ARGB int.
 */
package hl.productor.aveditor;

import android.graphics.Color;

/**
 * Four floats; as a colour x,y,z,w are red, green, blue and alpha in 0..1.
 */
public class AmVec4 {
    public float x;
    public float y;
    public float z;
    public float w;

    public AmVec4() {
    }

    public AmVec4(float x, float y, float z, float w) {
        this.x = x;
        this.y = y;
        this.z = z;
        this.w = w;
    }

    public void set(float x, float y, float z, float w) {
        this.x = x;
        this.y = y;
        this.z = z;
        this.w = w;
    }

    public int argb() {
        // Scales each channel to 0..255 and rounds, so x = 0.5 gives 128. Channels must lie in
        // 0..1, because nothing here clamps them before packing.
        return Color.argb(Math.round(w * 255), Math.round(x * 255), Math.round(y * 255), Math.round(z * 255));
    }

    public boolean transparent() {
        // Alpha at or below 0 counts as transparent; any positive alpha, however small, does not.
        return w <= 0f;
    }

    public static AmVec4 argb2Vec4(int argb) {
        // Divides each byte by 255, so argb() on the result gives back the same int: 0x80 becomes
        // about 0.502 and rounds back to 128.
        return new AmVec4(Color.red(argb) / 255f, Color.green(argb) / 255f, Color.blue(argb) / 255f, Color.alpha(argb) / 255f);
    }
}
