/*
 * GLSurfaceView renderer using OpenGL ES 1.x that tracks which TextEntity of a media clip is
 * active at the current time. onSurfaceChanged sets a pixel-unit projection and creates the
 * TextureHelper that onDrawFrame uses. updateMode steers each frame: idle looks the text up again,
 * force reuses the earlier text for one frame, and finish skips one frame; force and finish then
 * fall back to idle.
 */
package com.obsavel.videoeditor.activity;

import android.opengl.GLSurfaceView;
import android.opengl.GLU;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

import gl.util.GlConstants;
import gl.util.GlStateUtil;
import gl.util.TextureHelper;
import com.obsavel.videoeditor.tool.LogUtil;
import org.dradelor.videoeditor.database.MediaClip;
import org.dradelor.videoeditor.database.TextEntity;

/**
 * 绘制字幕Renderer
 */
public class TextEntityRenderer implements GLSurfaceView.Renderer {
    public static int[] colorTable = new int[]{
            -1, -1206377, -1546393, -2014654, -1835008, -6351338, -9306112, -1347,
            -1055115, -1910962, -3687639, -5726956, -8752629, -9253539, -11152328, -15354862,
            -15431889, -13515134, -14440310, -16614047, -7087635, -10762524, -15357486, -13929274,
            -16102243, -15261761, -16249471, -4422931, -6073114, -8116524, -8844377, -1289595,
            -1299105, -3405508, -16777216, -2631721, -5658199, -8750470
    };
    private int surfaceWidth;
    private int surfaceHeight;
    private int frameCount;
    /**
     * Public flag set to 1 while onDrawFrame runs and back to 0 on each exit path.
     */
    public int drawing;

    int textureWidth;
    int textureHeight;

    private int initFlag;

    //更新状态
    private static final int UPDATE_MODE_IDLE = 0; //idle
    private static final int UPDATE_MODE_FORCE = 1; //强制刷新
    private static final int UPDATE_MODE_FINISH = 3; //更新结束
    private int updateMode;

    private MediaClip mediaClip;
    private TextEntity currentText;
    private int currentTime;

    private int left;
    private int top;
    private int right;
    private int bottom;

    private int posX;
    private int posY;

    TextureHelper textureHelper;

    /**
     * Set by onSurfaceChanged, so the first frame after a surface change only draws the empty
     * texture and skips the text lookup.
     */
    private boolean needsTextureUpdate;

    @Override
    public void onDrawFrame(GL10 gl) {
        // GL state is saved here and restored on both the finish early return and the normal end
        // of the frame.
        drawing = 1;
        GlStateUtil.saveState(gl);
        GlStateUtil.setupState(gl);
        if (needsTextureUpdate) {
            needsTextureUpdate = false;
            textureHelper.draw(GlConstants.EMPTY);
        } else {
            if (updateMode == UPDATE_MODE_FINISH) {
                updateMode = UPDATE_MODE_IDLE;
                GlStateUtil.restoreState(gl);
                drawing = 0;
                return;
            }
            LogUtil.debug("VIDEOEDIT", "mUpdateMode " + updateMode);
            if (updateMode == UPDATE_MODE_IDLE) {
                // A negative time is clamped to 0 before the lookup. In force mode this block is
                // skipped and the text found on an earlier frame is reused.
                if (currentTime < 0) {
                    currentTime = 0;
                }
                if (null != mediaClip) {
                    currentText = mediaClip.findText(currentTime);
                    TextEntity foundText = currentText;
                }
            }
            if (currentText != null) {
                LogUtil.debug("onDrawFrame", "title:" + currentText.title + "Size:" + currentText.size + "," + currentText.start_time + "," + currentText.end_time);
                int textColor = currentText.color;
                // Non-positive sizes become 50 by 30, written back into the entity itself so the
                // defaults persist.
                if (currentText.text_width <= 0) {
                    currentText.text_width = 50;
                }
                if (currentText.text_height <= 0) {
                    currentText.text_height = 30;
                }
                if (updateMode == UPDATE_MODE_FORCE) {
                    LogUtil.debug("VIDEOEDIT", "forceUpdate0 text title:" + currentText.title + "time:" + currentText.start_time + "-" + currentText.end_time);
                    // Only logs whether the stored position and bounds are all positive.
                    if (posX > 0 && posY > 0 && (right - left) > 0 && (bottom - top) > 0) {
                        LogUtil.debug("VIDEOEDIT", "forceUpdate text title:" + currentText.title + "time:" + currentText.start_time + "-" + currentText.end_time);
                    } else {
                        LogUtil.debug("VIDEOEDIT", "abnormal position " + posX + ":" + posY + ":" + (right - left) + ":" + (bottom - top));
                    }
                    LogUtil.debug("VIDEOEDIT", "forceUpdate final size:" + currentText.size + "title:" + currentText.title + " pngpath:");
                }
            } else {
                textureHelper.draw(GlConstants.EMPTY);
            }
            if (updateMode == UPDATE_MODE_FORCE) {
                updateMode = UPDATE_MODE_IDLE;
            }
        }

        GlStateUtil.restoreState(gl);
        drawing = 0;
    }


    /**
     * Floors log2 of the value in floating point, then shifts; if that power is smaller than the
     * value, the next one is used. For 600 the log is 9, and 512 is below 600, so the result is
     * 1024. Zero or negative input gives a log of minus infinity or NaN, which casts and shifts
     * down to 1.
     */
    private int nextPowerOfTwo(int value) {
        int log = (int) ((Math.log(value) / Math.log(2)));
        int result = 1 << log;
        if (result >= value) {
            return result;
        } else {
            return 1 << (log + 1);
        }
    }

    @Override
    public void onSurfaceChanged(GL10 gl, int width, int height) {
        gl.glViewport(0, 0, width, height);
        gl.glMatrixMode(GL10.GL_PROJECTION);
        gl.glLoadIdentity();
        // Bottom and top are passed as height and 0, so y grows downward, one unit is one pixel,
        // and the origin is the top-left.
        GLU.gluOrtho2D(gl, 0.0f, width, height, 0.0f);
        gl.glMatrixMode(GL10.GL_MODELVIEW);
        gl.glLoadIdentity();

        textureHelper = new TextureHelper(gl);

        frameCount = 0;
        surfaceWidth = width;
        surfaceHeight = height;

        // For example, a 720 by 1280 surface gives textures of 1024 by 2048.
        textureWidth = nextPowerOfTwo(surfaceWidth);
        textureHeight = nextPowerOfTwo(surfaceHeight);
        initFlag = 1;
        needsTextureUpdate = true;
    }

    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
        gl.glClearColor(0.f, 0.f, 0.f, 1.f);
        gl.glHint(GL10.GL_PERSPECTIVE_CORRECTION_HINT, GL10.GL_FASTEST);

        gl.glShadeModel(GL10.GL_SMOOTH);
        gl.glClearDepthf(1.0f);
        gl.glEnable(GL10.GL_DEPTH_TEST);
        gl.glDepthFunc(GL10.GL_LEQUAL);
    }

}
