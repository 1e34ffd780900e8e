package hl.productor.aveditor.opengl;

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
        int error = GLES20.glGetError();
        if (error != GLES20.GL_NO_ERROR) {
            Log.e("GlUtil", msg + ": GLES20 error: " + error);
            throw new RuntimeException(msg + ": GLES20 error: " + error);
        }
    }
}
