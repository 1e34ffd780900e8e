/*
 * Exposes one property of a native enhance effect, written as the float "filterprop" from a double
 * argument.
 */
package hl.productor.aveditor.effect;

import hl.productor.aveditor.VideoEffect;

public class AmVideoEnhanceEffect extends VideoEffect {
    public AmVideoEnhanceEffect(long ndk) {
        super(ndk);
    }

    //setFilterProportion
    public void setFilterProportion(double lutlevel) {
        this.setFloatVal("filterprop", lutlevel);
    }
}
