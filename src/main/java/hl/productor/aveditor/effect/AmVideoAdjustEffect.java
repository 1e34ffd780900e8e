/*
 * Sets colour and tone adjustments on a video effect: contrast, luminance, saturation, sharpness,
 * hue, temperature, highlight, shadows and vignette. Each adjustment has a plain setter, a timed
 * setter that stores a keyframe value for its key at a given time, and a remover for all keyframes
 * of that key. All nine plain setters pass a time of -1 to their timed setter, so both routes
 * write the same property.
 */
package hl.productor.aveditor.effect;

import hl.productor.aveditor.VideoEffect;

public class AmVideoAdjustEffect extends VideoEffect {
    public AmVideoAdjustEffect(long ndk) {
        super(ndk);
    }

    // 对比度
    public void setContrast(double contrast)
    {
        // Delegates with atTime -1. The double value then reaches setFloatValAtTime under the key
        // "contrast".
        setContrastAtTime(contrast, -1);
    }

    public void setContrastAtTime(double contrast, long atTime)
    {
        setFloatValAtTime("contrast", contrast, atTime);       // 对比度
    }

    /**
     * Removes every keyframe stored under "contrast". A later setContrast writes through the same
     * key again.
     */
    public void removeAllContrast()
    {
        removeAllKeyframe("contrast");
    }

    // 亮度
    public void setLuminance(double lum)
    {
        setLuminanceAtTime(lum, -1);
    }

    /**
     * The second parameter, luminance, is forwarded as the time argument of setFloatValAtTime,
     * while the first parameter carries the value.
     */
    public void setLuminanceAtTime(double lum, long luminance)
    {
        setFloatValAtTime("luminance", lum, luminance);       // 亮度
    }

    public void removeAllLuminance()
    {
        // Clears every keyframe on the key "luminance", the same key both luminance setters write.
        removeAllKeyframe("luminance");
    }

    // 饱和度
    public void setSaturation(double saturation)
    {
        setSaturationAtTime(saturation, -1);
    }

    public void setSaturationAtTime(double saturation, long atTime)
    {
        // Each timed setter in this class keeps one key per adjustment, and the matching removeAll
        // method clears exactly that key.
        setFloatValAtTime("saturation", saturation, atTime);       // 饱和度
    }

    public void removeAllSaturation()
    {
        removeAllKeyframe("saturation");
    }

    // 清晰度
    public void setSharpness(double sharpness)
    {
        setSharpnessAtTime(sharpness, -1);
    }

    public void setSharpnessAtTime(double sharpness, long atTime)
    {
        setFloatValAtTime("sharpness", sharpness, atTime);       // 清晰度
    }

    public void removeAllSharpness()
    {
        removeAllKeyframe("sharpness");
    }

    // 色相
    public void setHue(double hue)
    {
        setHueAtTime(hue, -1);
    }

    public void setHueAtTime(double hue, long atTime)
    {
        setFloatValAtTime("hue", hue, atTime);       // 色相
    }

    public void removeAllHue()
    {
        removeAllKeyframe("hue");
    }

    // 色温
    public void setTemperature(double temperature)
    {
        // Temperature follows the same pattern, under the key "temperature".
        setTemperatureAtTime(temperature, -1);
    }

    public void setTemperatureAtTime(double temperature, long atTime)
    {
        setFloatValAtTime("temperature", temperature, atTime);       // 色温
    }

    public void removeAllTemperature()
    {
        removeAllKeyframe("temperature");
    }

    // 高光
    public void setHighlight(double highlight)
    {
        setHighlightAtTime(highlight, -1);
    }

    public void setHighlightAtTime(double highlight, long atTime)
    {
        setFloatValAtTime("highlight", highlight, atTime);       // 高光
    }

    public void removeAllHighlight()
    {
        removeAllKeyframe("highlight");
    }

    // 阴影
    public void setShadows(double shadows)
    {
        setShadowsAtTime(shadows, -1);
    }

    public void setShadowsAtTime(double shadows, long atTime)
    {
        setFloatValAtTime("shadows", shadows, atTime);       // 阴影
    }

    public void removeAllShadows()
    {
        // Clears only the "shadows" keyframes; the other adjustments keep theirs.
        removeAllKeyframe("shadows");
    }

    // 晕影
    public void setVignette(double vignette)
    {
        setVignetteAtTime(vignette, -1);
    }

    public void setVignetteAtTime(double vignette, long atTime)
    {
        setFloatValAtTime("vignette", vignette, atTime);       // 晕影
    }

    public void removeAllVignette()
    {
        removeAllKeyframe("vignette");
    }
}
