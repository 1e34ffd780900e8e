/*
 * Thin wrapper over a native video effect handle. It sets the z value through native calls and an
 * ignore-editor-mode flag through the integer key "ignoreem".
 */
package hl.productor.aveditor;

public class VideoEffect extends AmAVCommonEffect
{
	public VideoEffect(long ndk) {
		super(ndk);
	}

	public void setZValue(int value) {
		nSetZValue(getNdk(), value);
	}
	
	public int getZValue() {
		return nGetZValue(getNdk());
	}
	
	public void setIgnoreEditorMode(boolean ignore) {
		setIntVal("ignoreem", (ignore ? 1L : 0L));
	}
	
	private native void nSetZValue(long self, int value);
	private native int nGetZValue(long self);	
}
