/*
 * Two static checks: checkNoGLES2Error turns one pending GL error into an exception, and
 * isSupportGLES30 compares the device's required GL ES version, packed with the major number in
 * the high 16 bits, against 3.0.
 */
package hl.productor.aveditor.opengl;

import android.app.ActivityManager;
import android.content.Context;
import android.opengl.GLES20;
import android.util.Log;

/**
 * GL helpers.
 */
public class GlUtil {
    /**
     * Logs and throws when the last GL call left an error.
     */
    public static void checkNoGLES2Error(String msg) {
        // glGetError returns one error flag per call, so any other pending errors stay queued.
        int error = GLES20.glGetError();
        if (error != GLES20.GL_NO_ERROR) {
            Log.e("GlUtil", msg + ": GLES20 error: " + error);
            throw new RuntimeException(msg + ": GLES20 error: " + error);
        }
    }

    /**
     * Whether the device's GL ES version (its configuration's reqGlEsVersion) is 3.0 or later.
     */
    public static boolean isSupportGLES30(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        return am != null && am.getDeviceConfigurationInfo().reqGlEsVersion >= 0x30000;
    }
}
