/*
 * A mutable pair of floats, both 0 after the no-argument constructor; set changes it in place.
 */
package hl.productor.aveditor;

public class AmVec2 {
    public float x;
    public float y;

    public AmVec2() {
    }

    public AmVec2(float x, float y) {
        this.x = x;
        this.y = y;
    }

    public void set(float x, float y) {
        this.x = x;
        this.y = y;
    }
}
