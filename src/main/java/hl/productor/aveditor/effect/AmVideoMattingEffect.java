/*
 * Passes a matting configuration string, with fade values and a start and end, to a native effect.
 * The shorter overloads fill in defaults.
 */
package hl.productor.aveditor.effect;

import hl.productor.aveditor.VideoEffect;

public class AmVideoMattingEffect extends VideoEffect {
    public AmVideoMattingEffect(long ndk) {
        super(ndk);
    }

    public void setMattingConfig(String config,
                                 long fadein, long fadeout,
                                 long start, long end)
    {
        nSetMattingConfig(getNdk(), config, fadein, fadeout, start, end);
    }

    public void setMattingConfig(String config, long fadein, long fadeout)
    {
        // Defaults the range to 0 through Long.MAX_VALUE, so the start is 0 and the end is the
        // largest long.
        setMattingConfig(config, fadein, fadeout, 0, Long.MAX_VALUE);
    }


    public void setMattingConfig(String config)
    {
        // Uses fadein 0 and fadeout Long.MAX_VALUE, together with that same full range.
        setMattingConfig(config, 0, Long.MAX_VALUE, 0, Long.MAX_VALUE);
    }

    protected native void nSetMattingConfig(long ndk,
                                            String config,
                                            long fadein, long fadeout,
                                            long start, long end);
}
