/*
 * Wraps a native effect manager whose effects are grouped by an integer mark, and counting and
 * removal both act within one mark. removeAllEffectQueues clears across all marks in a single
 * call. Append, insert and index lookup are protected natives that return raw pointers for
 * subclasses to wrap.
 */
package hl.productor.aveditor;

public class AmAVCommonEffectManager extends AmObject {
    public AmAVCommonEffectManager(long nNative) {
        super(nNative);
    }

    @Override
    protected void finalize() throws Throwable {
        // Releases the native manager before the handle is zeroed, so the release still receives
        // the live handle.
        nFinalize(getNdk());
        setNdk(0);
        super.finalize();
    }

    public int getEffectCount(int mark) {
        return nGetEffectCount(getNdk(), mark);
    }

    public boolean removeEffect(int mark, int index) {
        return nRemoveEffect(getNdk(), mark, index);
    }

    public boolean removeAllEffect(int mark) {
        return nRemoveAllEffect(getNdk(), mark);
    }

	public void removeAllEffectQueues() {
        // The native boolean result is dropped; this method gives callers no success flag, unlike
        // removeAllEffect.
        nRemoveAllEffectQueues(getNdk());
    }
	
    private native void nFinalize(long nThis);
    protected native long nAppendEffect(long nThis, int mark, String effect);
    protected native long nInsertEffect(long nThis, int mark, int index, String effect);
    private native boolean nRemoveEffect(long nThis, int mark, int index);
    protected native long nGetEffectByIndex(long nThis, int mark, int index);
    private native int nGetEffectCount(long nThis, int mark);
    private native boolean nRemoveAllEffect(long nThis, int mark);
	private native boolean nRemoveAllEffectQueues(long nThis);
	
}
