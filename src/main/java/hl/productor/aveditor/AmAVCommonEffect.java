/*
 * Wraps a native effect that has a time range, a clip range mode and an enabled flag. Each setter
 * and getter passes the object's native handle straight to a matching native method.
 */
package hl.productor.aveditor;

public class AmAVCommonEffect extends AmEffect {
	public AmAVCommonEffect(long nNative) {
        super(nNative);
    }

    public void setInPoint(long inPoint) {
        nSetInPoint(getNdk(), inPoint);
    }

    public void setOutPoint(long outPoint) {
        nSetOutPoint(getNdk(), outPoint);
    }

    /**
     * Sets both ends in one native call instead of calling setInPoint and then setOutPoint.
     */
    public void setInOutPoint(long inPoint, long outPoint) {
        nSetInOutPoint(getNdk(), inPoint, outPoint);
    }

    public long getInPoint() {
        return nGetInPoint(getNdk());
    }

    public long getOutPoint() {
        return nGetOutPoint(getNdk());
    }

    public void setClipRangeMode(boolean clipRangeMode) {
        // The boolean is forwarded unchanged as the native clip range mode.
        nSetClipRangeMode(getNdk(), clipRangeMode);
    }
	
     public void setEnable(boolean enable) {
        // Turns the effect on or off through the native enable flag.
        nSetEnable(getNdk(), enable);
    }

    private native void nSetInPoint(long nThis, long inPoint);
    private native void nSetOutPoint(long nThis, long outPoint);
    private native void nSetInOutPoint(long nThis, long inPoint, long outPoint);
    private native long nGetInPoint(long nThis);
    private native long nGetOutPoint(long nThis);
    private native void nSetClipRangeMode(long nThis, boolean clipRangeMode);

	private native void nSetEnable(long nThis,boolean enable);
}
