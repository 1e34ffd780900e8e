/*
 * Draws one external OES texture as a full-viewport quad. render builds the shader program lazily,
 * clears to opaque black, rotates the quad's corners about the z axis by the given angle, and maps
 * texture coordinates through the caller's texture matrix. The program is the only GL state kept
 * between calls. release deletes it and the next render rebuilds it, so both must run on the
 * thread that owns the GL context.
 */
package hl.productor.aveditor.avplayer;

import android.opengl.GLES11Ext;
import android.opengl.GLES20;
import android.opengl.Matrix;

import hl.productor.aveditor.opengl.GlUtil;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

/**
 * Draws a video frame (an external OES texture with its SurfaceTexture transform) over the whole
 * viewport, turned by the given rotation in degrees (counter-clockwise). Must run on the GL thread;
 * release() drops the program, and the next render builds it again.
 */
public class VideoStreamDrawer {
    /**
     * The rotation applies to vertex positions and the texture matrix applies to coordinates.
     * Rotating therefore turns the picture without changing which part of the texture is sampled.
     */
    private static final String VERTEX_SHADER =
            "uniform mat4 uRotMatrix;\n" +
            "uniform mat4 uTexMatrix;\n" +
            "attribute vec4 aPosition;\n" +
            "attribute vec4 aTexCoord;\n" +
            "varying vec2 vTexCoord;\n" +
            "void main() {\n" +
            "    gl_Position = uRotMatrix * aPosition;\n" +
            "    vTexCoord = (uTexMatrix * aTexCoord).xy;\n" +
            "}\n";
    /**
     * The extension line must come first, and sampling an external texture needs
     * samplerExternalOES rather than sampler2D.
     */
    private static final String FRAGMENT_SHADER =
            "#extension GL_OES_EGL_image_external : require\n" +
            "precision mediump float;\n" +
            "varying vec2 vTexCoord;\n" +
            "uniform samplerExternalOES sTexture;\n" +
            "void main() {\n" +
            "    gl_FragColor = texture2D(sTexture, vTexCoord);\n" +
            "}\n";
    // a strip of two triangles over the viewport, and the texture's corners
    private static final float[] POSITIONS = {-1f, -1f, 1f, -1f, -1f, 1f, 1f, 1f};
    /**
     * Uses the same vertex order as POSITIONS, so corner (-1,-1) samples (0,0) before the texture
     * matrix is applied.
     */
    private static final float[] TEX_COORDS = {0f, 0f, 1f, 0f, 0f, 1f, 1f, 1f};

    /**
     * These are direct, native-order buffers because the GLES20 binding needs direct buffers for
     * client-side vertex arrays. They are built once and reused each frame.
     */
    private final FloatBuffer positions = floatBuffer(POSITIONS);
    private final FloatBuffer texCoords = floatBuffer(TEX_COORDS);
    /**
     * Reused for each frame's rotation so render allocates nothing.
     */
    private final float[] rotMatrix = new float[16];
    /**
     * A value of 0 means the program is not built yet; render and release both test for it.
     */
    private int program = 0;

    private static FloatBuffer floatBuffer(float[] values) {
        FloatBuffer fb = ByteBuffer.allocateDirect(values.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
        // Rewinds to 0 after the put; otherwise GL would start reading at the end of the buffer.
        fb.put(values).position(0);
        return fb;
    }

    private static int loadShader(int type, String source) {
        int shader = GLES20.glCreateShader(type);
        GLES20.glShaderSource(shader, source);
        GLES20.glCompileShader(shader);
        GlUtil.checkNoGLES2Error("compile shader");
        return shader;
    }

    private int createProgram() {
        int vs = loadShader(GLES20.GL_VERTEX_SHADER, VERTEX_SHADER);
        int fs = loadShader(GLES20.GL_FRAGMENT_SHADER, FRAGMENT_SHADER);
        int prog = GLES20.glCreateProgram();
        GLES20.glAttachShader(prog, vs);
        GLES20.glAttachShader(prog, fs);
        GLES20.glLinkProgram(prog);
        // the linked program keeps what it needs of the shaders
        GLES20.glDeleteShader(vs);
        GLES20.glDeleteShader(fs);
        GlUtil.checkNoGLES2Error("link program");
        return prog;
    }

    public void render(int texName, float[] texMatrix, int rotate, int width, int height) {
        if (program == 0) {
            program = createProgram();
        }
        GLES20.glViewport(0, 0, width, height);
        GLES20.glClearColor(0f, 0f, 0f, 1f);
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
        GLES20.glUseProgram(program);

        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, texName);
        // Selects texture unit 0, matching the glActiveTexture call above.
        GLES20.glUniform1i(GLES20.glGetUniformLocation(program, "sTexture"), 0);

        // Example: rotate 90 moves the bottom-right corner (1,-1) to the top-right (1,1), so the
        // picture turns a quarter counter-clockwise.
        Matrix.setRotateM(rotMatrix, 0, rotate, 0f, 0f, 1f);
        GLES20.glUniformMatrix4fv(GLES20.glGetUniformLocation(program, "uRotMatrix"), 1, false, rotMatrix, 0);
        GLES20.glUniformMatrix4fv(GLES20.glGetUniformLocation(program, "uTexMatrix"), 1, false, texMatrix, 0);

        int aPosition = GLES20.glGetAttribLocation(program, "aPosition");
        int aTexCoord = GLES20.glGetAttribLocation(program, "aTexCoord");
        GLES20.glEnableVertexAttribArray(aPosition);
        GLES20.glVertexAttribPointer(aPosition, 2, GLES20.GL_FLOAT, false, 0, positions);
        GLES20.glEnableVertexAttribArray(aTexCoord);
        GLES20.glVertexAttribPointer(aTexCoord, 2, GLES20.GL_FLOAT, false, 0, texCoords);
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
        // Disabling the arrays and unbinding the texture and program leaves none of this drawer's
        // state set for other GL code sharing the context.
        GLES20.glDisableVertexAttribArray(aPosition);
        GLES20.glDisableVertexAttribArray(aTexCoord);
        GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, 0);
        GLES20.glUseProgram(0);
    }

    public void release() {
        if (program != 0) {
            GLES20.glDeleteProgram(program);
            program = 0;
        }
    }
}
