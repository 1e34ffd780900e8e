/*
 * Sets up a shape mask on a video effect through string-keyed properties. The shape is chosen with
 * one of the kMaskShape integer codes and can be inverted. Offset, scale, rotation, feathering and
 * corner radius each have a plain setter, a timed setter that writes a keyframe at a given time,
 * and a remover that clears every keyframe of that property. removeAllBlendMaskerKeyFrames clears
 * those five animated properties in one call.
 */
package hl.productor.aveditor.effect;

import hl.productor.aveditor.AmVec2;
import hl.productor.aveditor.VideoEffect;

public class AmMaskShapeEffect extends VideoEffect {
    public AmMaskShapeEffect(long ndk) {
        super(ndk);
    }

    /**
     * Integer codes accepted by setMaskShape. The value is passed through as the "maskshape"
     * property with no range check here.
     */
    public static final int kMaskShapeNone      = 0;
    public static final int kMaskShapeCircle    = 1;
    public static final int kMaskShapeRoundRect = 2;
    public static final int kMaskShapeMirror    = 3;
    public static final int kMaskShapeLinear    = 4;
    public static final int kMaskShapeHeart     = 5;
    public static final int kMaskShapeStar      = 6;

    public void setMaskShape(int shape)
    {
        setIntVal("maskshape", shape);
    }

    public void setMaskReversal(boolean reversal)
    {
        // The boolean is written as an int property: 1 when reversed, 0 otherwise.
        setIntVal("maskreversal", reversal? 1:0);
    }

    public void setMaskOffset(AmVec2 offset)
    {
        // Forwards to the timed setter with atTime -1, so the plain and timed setters share one
        // code path and the same "maskoffset" key.
        setMaskOffsetAtTime(offset, -1);
    }

    public void setMaskOffsetAtTime(AmVec2 offset, long atTime)
    {
        setVec2Val("maskoffset", offset, atTime);
    }

    public void removeMaskOffsetKeyFrame()
    {
        removeAllKeyframe("maskoffset");
    }

    public void setMaskScale(AmVec2 scale)
    {
        setMaskScaleAtTime(scale, -1);
    }

    public void setMaskScaleAtTime(AmVec2 scale, long atTime)
    {
        setVec2Val("maskscale", scale, atTime);
    }

    public void removeMaskScaleKeyFrame()
    {
        removeAllKeyframe("maskscale");
    }

    public void setMaskRotation(float rotation)
    {
        setMaskRotationAtTime(rotation, -1);
    }

    public void setMaskRotationAtTime(float rotation, long atTime)
    {
        // Rotation is kept under the key "maskangle", which is also the key its keyframe remover
        // clears.
        setFloatValAtTime("maskangle", rotation, atTime);
    }

    public void removeMaskRotationKeyFrame()
    {
        removeAllKeyframe("maskangle");
    }

    public void setMaskFeathering(float value)
    {
        setMaskFeatheringAtTime(value, -1);
    }

    public void setMaskFeatheringAtTime(float value, long atTime)
    {
        setFloatValAtTime("maskfeathering", value, atTime);
    }

    public void removeMaskFeatheringKeyFrame()
    {
        removeAllKeyframe("maskfeathering");
    }

    public void setMaskCornerRadius(float value)
    {
        setMaskCornerRadiusAtTime(value, -1);
    }

    public void setMaskCornerRadiusAtTime(float value, long atTime)
    {
        // Corner radius is kept under the key "maskcornerr", the same key
        // removeMaskCornerRadiusKeyFrame clears.
        setFloatValAtTime("maskcornerr", value, atTime);
    }

    public void removeMaskCornerRadiusKeyFrame()
    {
        removeAllKeyframe("maskcornerr");
    }

    /**
     * Shape and reversal are plain int properties with no keyframes, so they are left untouched.
     * Only the five animated keys are cleared, in the order offset, scale, rotation, feathering,
     * corner radius.
     */
    public void removeAllBlendMaskerKeyFrames()
    {
        removeMaskOffsetKeyFrame();
        removeMaskScaleKeyFrame();
        removeMaskRotationKeyFrame();
        removeMaskFeatheringKeyFrame();
        removeMaskCornerRadiusKeyFrame();
    }
}
