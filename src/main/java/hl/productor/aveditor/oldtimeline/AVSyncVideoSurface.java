/*
 * Shares one decoder output surface among its users by reference count and ties it to the
 * renderer's current GL texture. retainSurface creates the Surface and SurfaceTexture pair lazily,
 * and releaseSurface frees both and clears the record of the attachment. updateTexImage reattaches
 * when the helper or its texture name has changed, then latches. All three are synchronized on the
 * instance, so a player thread cannot retain or release while the GL thread latches.
 */
package hl.productor.aveditor.oldtimeline;

import android.graphics.SurfaceTexture;
import android.util.Log;
import android.view.Surface;

import hl.productor.ijk.media.player.IMediaPlayer;

/**
 * The Surface a player decodes into, and the renderer's way to its frames. The SurfaceTexture is
 * made detached: updateTexImage (on the GL thread) attaches it to the AVSyncTextureHelper's
 * texture, moving it when the helper's texture changes, and latches the newest frame. Retains are
 * counted; a release drops the surface when the last one goes or when forced.
 */
public class AVSyncVideoSurface {
	private SurfaceTexture surfaceTexture = null;
	private Surface surface = null;
	private int retainCount = 0;
	private AVSyncTextureHelper attachedHelper = null;
	private int attachedTex = 0;

	public synchronized Surface retainSurface(IMediaPlayer player) {
		if (surface == null) {
			// The boolean constructor creates the texture detached from any GL context; false
			// selects the normal, non-single-buffer queue.
			surfaceTexture = new SurfaceTexture(false);
			surface = new Surface(surfaceTexture);
		}
		retainCount++;
		Log.d("AVSync", this + " retainSurface for " + player + ", count " + retainCount);
		return surface;
	}

	public synchronized void releaseSurface(boolean forceRelease) {
		// Clamped at zero so an extra release cannot drive the count negative; a forced release
		// resets the count to zero whatever it was.
		retainCount = Math.max(0, retainCount - 1);
		if (surface != null && (forceRelease || retainCount == 0)) {
			surface.release();
			surfaceTexture.release();
			surface = null;
			surfaceTexture = null;
			attachedHelper = null;
			attachedTex = 0;
			retainCount = 0;
		}
	}

	/**
	 * Writes the frame's texture transform into matrix; without a surface nothing changes.
	 */
	public synchronized void updateTexImage(AVSyncTextureHelper textureHelper, float[] matrix) {
		if (surfaceTexture == null) {
			return;
		}
		int tex = textureHelper.getTexName();
		if (attachedHelper != textureHelper || attachedTex != tex) {
			// attachedTex is 0 only before the first attach or after a full release, and then
			// there is nothing to detach.
			if (attachedTex != 0) {
				try {
					surfaceTexture.detachFromGLContext();
				} catch (RuntimeException e) {
					Log.d("AVSync", "detach: " + e.getMessage());
				}
				// detaching deletes the texture it was on: tell another helper that held it
				if (attachedHelper != null && attachedHelper != textureHelper) {
					attachedHelper.onTextureDetached();
				}
			}
			surfaceTexture.attachToGLContext(tex);
			attachedHelper = textureHelper;
			attachedTex = tex;
		}
		surfaceTexture.updateTexImage();
		surfaceTexture.getTransformMatrix(matrix);
	}
}
