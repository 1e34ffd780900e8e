/*
 * Video transform effect that adds only a handle constructor and inherits everything else.
 */
package hl.productor.aveditor.effect;

public class AmWaterMarkRemoveEffect extends AmVideoTransformEffect {
    public AmWaterMarkRemoveEffect(long ndk) {
        super(ndk);
    }
}
