/*
 * Draws an AVPlayer's video frames in a GLSurfaceView. Each onDrawFrame makes sure a texture
 * exists and paces itself with the FPS controller. It then pulls the player's latest image and
 * transform into that texture and matrix, and passes texture, matrix, rotation and view size to
 * VideoStreamDrawer. With no player set, the texture is drawn with rotation 0 and no update.
 */
package hl.productor.aveditor.avplayer;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.opengl.Matrix;
import android.util.AttributeSet;

import hl.productor.aveditor.oldtimeline.AVSyncTextureHelper;
import hl.productor.aveditor.opengl.GlUtil;
import hl.productor.aveditor.utils.RenderFPSController;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class GLSurfaceVideoView extends GLSurfaceView implements GLSurfaceView.Renderer{

    private AVSyncTextureHelper textureHelper;
    VideoStreamDrawer drawer;

    public GLSurfaceVideoView(Context context) {
        super(context);
        init();
    }

    public GLSurfaceVideoView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        init();
    }

    float[] video_matrix = new float[16];
    RenderFPSController fpsController = new RenderFPSController();
    int width = 0;
    int height = 0;
    /**
     * Asks for GLES 3 when the device supports it, else GLES 2. GLSurfaceView requires this to
     * come before setRenderer.
     */
    private void init() {
        if (GlUtil.isSupportGLES30(getContext())) {
            setEGLContextClientVersion(3);
        } else {
            setEGLContextClientVersion(2);
        }
        setRenderer(this);
        drawer = new VideoStreamDrawer();
        textureHelper = new AVSyncTextureHelper();
        Matrix.setIdentityM(video_matrix, 0);
    }

    private AVPlayer player;

    public void setPlayer(AVPlayer player) {
        this.player = player;
    }

    public void setFPS(int fps) {
        fpsController.setOutputFPS(fps);
    }

    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {

    }

    @Override
    public void onSurfaceChanged(GL10 gl, int width, int height) {
     this.width = width;
     this.height = height;
        // The drawer is released on every size change, before the next render uses the new width
        // and height.
        drawer.release();
    }

    @Override
    public void onDrawFrame(GL10 gl) {
        // Recreates the texture whenever the helper reports it unavailable, before a frame is
        // pulled into it.
        if (!textureHelper.isTextureAvail()) {
            textureHelper.releaseTexture();
            textureHelper.getTexName();
        }
        // Holds each frame to the rate set through setFPS before the image is taken.
        fpsController.sync();
        int rotate = 0;
        if (player!=null) {
            player.getVideoSurface().updateTexImage(textureHelper, video_matrix);
            rotate = player.getRotate();
        }
        drawer.render(textureHelper.getTexName(), video_matrix, rotate, width, height);
    }
}
