/*
 * Wraps a native video clip. It reads the raw width, height and rotation to derive a display
 * aspect ratio. Three built-in effects are bound by class-name strings through nGetBindEffect, and
 * two effect managers are fetched from native; all five wrappers are created on first request and
 * cached in fields. Frame capture is forwarded with a flag that chooses the post or non-post
 * variant, and the output aspect ratio is forwarded unchanged.
 */
package hl.productor.aveditor;

import hl.productor.aveditor.effect.AmVideoAdjustEffect;
import hl.productor.aveditor.effect.AmVideoEnhanceEffect;
import hl.productor.aveditor.effect.AmVideoNormEffect;

public class AimaVideoClip extends AimaClip {
    public static final int kVideoClipTypeAV = 0;
    public static final int kVideoClipTypeImage = 1;
    public static final int kVideoClipTypeCamera = 2;

    private AmVideoEffectManager videoEffectMgr = null;
	/**
	 * The three bound-effect fields and the two manager fields are filled lazily by their getters
	 * and never cleared in the shown code.
	 */
	private AmVideoAdjustEffect videoAdjustEffect = null;
	private AmVideoNormEffect videoNormEffect = null;
	private AmVideoEnhanceEffect videoEnhanceEffect = null;
    private AmVideoEffectManager videoPreNormEffectMgr = null;
    public AimaVideoClip(long nNative) {
        super(nNative);
    }

    public int getVideoType() {
        return nGetVideoType(getNdk());
    }

    public boolean isSoftDecode() { return nIsSoftDecode(getNdk());}

    public void setSoftDecode(boolean softDecode) { nSetSoftDecode(getNdk(), softDecode);}

    public int getRawWidth() {
        return nGetRawWidth(getNdk());
    }

    public int getRawHeight() {
        return nGetRawHeight(getNdk());
    }

    public int getRawRotation() {
        return nGetRawRotation(getNdk());
    }

    /**
     * Derives the aspect from the raw size, swapping width and height when the rotation is not a
     * multiple of 180. For example, 1920x1080 at rotation 90 gives 1080/1920 = 0.5625, while at
     * rotation 0 it gives 1920/1080 ≈ 1.778. A rotation of -90 also swaps, because -90 % 180 is
     * -90, not 0.
     */
    public float getVideoAspect() {
        int width = getRawWidth();
        int height = getRawHeight();
        int rotation = getRawRotation();
        float aspect = 1.f;
        // A zero or negative width or height leaves the default aspect of 1.0, which also avoids
        // dividing by zero.
        if (width > 0 && height > 0) {
            if (rotation % 180 != 0) {
                // The cast to float is made before dividing; with integer division, 1080 / 1920
                // would give 0.
                aspect = (float)(height) / width;
            } else {
                aspect = (float)(width) / height;
            }
        }
        return aspect;
    }

	public AmVideoNormEffect getNormEffect() {
		if (videoNormEffect == null) {
			// The string "vnorm" selects which bound native effect is returned; the adjust and
			// enhance getters follow the same pattern with "vadjust" and "venhance".
			videoNormEffect = new AmVideoNormEffect(nGetBindEffect(getNdk(), "vnorm"));			
		}
		return videoNormEffect;
	}

	public AmVideoAdjustEffect getAdjustEffect() {
		if (videoAdjustEffect == null) {
			videoAdjustEffect = new AmVideoAdjustEffect(nGetBindEffect(getNdk(), "vadjust"));
		}
		return videoAdjustEffect;
	}

	public AmVideoEnhanceEffect getEnhanceEffect() {
		if (videoEnhanceEffect == null) {
			videoEnhanceEffect = new AmVideoEnhanceEffect(nGetBindEffect(getNdk(), "venhance"));
		}
		return videoEnhanceEffect;
	}
	
    public AmVideoEffectManager getVideoEffectMgr() {
        if (videoEffectMgr == null) videoEffectMgr = new AmVideoEffectManager(nGetEffectMgr(getNdk(), false, false));
        return videoEffectMgr;
    }

    public AmVideoEffectManager getVideoPreNormEffectMgr() {
        // Fetched through its own native call rather than nGetEffectMgr, so it is a separate
        // manager from getVideoEffectMgr's.
        if (videoPreNormEffectMgr == null) videoPreNormEffectMgr = new AmVideoEffectManager(nGetPreNormEffectMgr(getNdk()));
        return videoPreNormEffectMgr;
    }
	
	public int captureFrame() {
		// Passes post = false; capturePostFrame below is identical except that it passes true. The
		// int result is returned from native as is.
		return nCaptureFrame(getNdk(), false);
	}
	
	public int capturePostFrame() {
		return nCaptureFrame(getNdk(), true);
	}

    public void setOutApsect(float aspect) {
        // The float is passed straight through as the native output aspect ratio.
        nSetOutAspect(getNdk(), aspect);
    }


    private native int nGetVideoType(long nThis);
    private native int nGetRawWidth(long nThis);
    private native int nGetRawHeight(long nThis);
    private native int nGetRawRotation(long nThis);
    private native boolean nIsSoftDecode(long nThis);
    private native void nSetSoftDecode(long nThis, boolean softDecode);
    private native long nGetPreNormEffectMgr(long nThis);
	private native int nCaptureFrame(long nThis,boolean post);
	private native long nGetBindEffect(long nThis,String classname);
    private native void nSetOutAspect(long nThis, float aspectRatio);

}
