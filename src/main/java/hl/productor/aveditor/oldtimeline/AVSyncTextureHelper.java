/*
 * Manages one external OES texture for the GL context that is current when it is created.
 * getTexName creates it lazily and records the owning EGL context. onTextureDetached only marks
 * the texture invalid, so the next getTexName makes a new one. Deletion and availability checks
 * compare the recorded context with the thread's current context. The GL texture is deleted only
 * when these match; otherwise the helper just forgets the name. All calls must run on a thread
 * with a current EGL context.
 */
package hl.productor.aveditor.oldtimeline;

import android.opengl.GLES11Ext;
import android.opengl.GLES20;
import android.util.Log;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLContext;

public class AVSyncTextureHelper {
	private int texName = 0;			// 纹理名称
	private EGLContext attachContext = null;		// 纹理所属context
	private boolean texValid = false;	// 纹理是否还可用

	/**
	 * External OES textures accept only clamp-to-edge wrapping, and nearest filtering avoids
	 * interpolation when sampling.
	 */
	private void createTexture()
	{
		int[] textures = new int[1];
		GLES20.glGenTextures (1, textures, 0);
		GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, textures[0]);

		GLES20.glTexParameteri(GLES11Ext.GL_TEXTURE_EXTERNAL_OES,
				GLES20.GL_TEXTURE_WRAP_S,GLES20.GL_CLAMP_TO_EDGE);
		GLES20.glTexParameteri(GLES11Ext.GL_TEXTURE_EXTERNAL_OES,
				GLES20.GL_TEXTURE_WRAP_T,GLES20.GL_CLAMP_TO_EDGE);
		GLES20.glTexParameteri(GLES11Ext.GL_TEXTURE_EXTERNAL_OES,
				GLES20.GL_TEXTURE_MIN_FILTER,GLES20.GL_NEAREST);
		GLES20.glTexParameteri(GLES11Ext.GL_TEXTURE_EXTERNAL_OES,
				GLES20.GL_TEXTURE_MAG_FILTER,GLES20.GL_NEAREST);

		texName = textures[0];
		EGL10 egl10 = (EGL10) EGLContext.getEGL();
		// Records the owning context so later calls can tell whether GL calls here would reach
		// this texture.
		attachContext = egl10.eglGetCurrentContext();
		texValid = true;
	}

	private void deleteTexture()
	{
		EGL10 egl10 = (EGL10) EGLContext.getEGL();
		EGLContext currContext = egl10.eglGetCurrentContext();
		// Deleting from a different context would target another context's texture namespace. In
		// that case the name is only cleared, and the texture is left with its own context.
		if (attachContext != EGL10.EGL_NO_CONTEXT && attachContext != null &&
				(attachContext == currContext || attachContext.equals(currContext)) &&
				texName > 0 && texValid)
		{
			GLES20.glDeleteTextures(1, new int[]{texName}, 0);
		}
		texName = 0;
		attachContext = null;
		texValid = false;
	}

	/**
	 * A name of 0 or a detached texture triggers creation on the current context, so the name
	 * returned belongs to that context.
	 */
	public int getTexName()
	{
		if (texName == 0 || !texValid)
		{
			createTexture();
			Log.d("AVSync", this + " createTexture " + texName);
		}
		return texName;
	}

	public void releaseTexture()
	{
		deleteTexture();
		// The log prints texName after deleteTexture, so it shows 0.
		Log.d("AVSync", this + " releaseTexture " + texName);
	}

	/**
	 * True only when the texture is valid, has a real context, and that context is the one current
	 * on this thread.
	 */
	public boolean isTextureAvail()
	{
		boolean retv = texValid && texName > 0;
		if (retv && (attachContext == null || attachContext == EGL10.EGL_NO_CONTEXT))
			retv = false;

		if (retv)
		{
			EGL10 egl10 = (EGL10) EGLContext.getEGL();
			EGLContext currContext = egl10.eglGetCurrentContext();
			retv = (attachContext == currContext || attachContext.equals(currContext));
		}
		return retv;
	}

	public void onTextureDetached()
	{
		texValid = false;
	}
}
