/*
 * Holds three mutable floats and converts x and y between the two coordinate systems, leaving z
 * unchanged.
 */
package hl.productor.aveditor;

/**
 * SCS is the screen system (0..1, y down), NCS the normalised one (-1..1, y up); the conversions
 * change this vector in place and return it.
 */
public class AmVec3 {
    public float x;
    public float y;
    public float z;

    public AmVec3() {
    }

    public AmVec3(float x, float y, float z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public void set(float x, float y, float z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public AmVec3 SCSToNCS() {
        // For example, SCS (0.25, 0.25) becomes NCS (-0.5, 0.5); the flip on y turns down into up.
        x = x * 2f - 1f;
        y = 1f - y * 2f;
        return this;
    }

    public AmVec3 NCSToSCS() {
        // The exact inverse of SCSToNCS: (-0.5, 0.5) goes back to (0.25, 0.25), so calling both in
        // turn restores the vector.
        x = (x + 1f) / 2f;
        y = (1f - y) / 2f;
        return this;
    }
}
