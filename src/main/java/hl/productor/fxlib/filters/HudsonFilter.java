/*
 * Grades each frame with three images decoded from app drawables: a background image sampled at
 * each pixel's position, a 2-D map that combines it with the source channel, and a curve image
 * applied last to each channel. applyTime uploads the images lazily and keeps each bitmap for a
 * retry until its upload succeeds. It then binds the images with the input frame and draws a quad,
 * leaving the source alpha unchanged.
 */
package hl.productor.fxlib.filters;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.funcamerastudio.jalvomex.R;
import com.obsavel.videoeditor.VideoEditorApplication;

import hl.productor.fxlib.FxFilterBase;
import hl.productor.fxlib.QuadMesh;
import hl.productor.fxlib.ShaderProgram;
import hl.productor.fxlib.TextureInput;

public class HudsonFilter extends FxFilterBase {
    ShaderProgram shader = null;
    QuadMesh quad = null;
    TextureInput inputA = null;
    TextureInput inputB = null;
    TextureInput inputC = null;
    Bitmap bitmapA = null;
    Bitmap bitmapB = null;
    Bitmap bitmapC = null;
    /**
     * A flag clears only when its upload succeeds; any true flag makes the whole load block run,
     * which decodes again any image whose bitmap was already recycled.
     */
    boolean needLoadA = true;
    boolean needLoadB = true;
    boolean needLoadC = true;


    public HudsonFilter() {
        super();
        activeIndex = 0;
        quad = new QuadMesh(2.0f, 2.0f);
        final String vs=
                "";
        // For red, x comes from the background's red and y from the source red, so hl_images[2]
        // acts as a 2-D table for each channel; the final curve lookups read rows at 1/6, 1/2 and
        // 5/6 of the height of hl_images[3].
        final String fs=
                "uniform sampler2D hltex1;\n"+
                "uniform sampler2D hltex2;\n"+
                "void main(){\n"+
                "vec2 uv=vec2(hlf_texcoord.x,hlf_texcoord.y);\n"+
                "vec4 textureColor = vec4(1, 1, 1, 1);\n"+
                "textureColor = texture2D(hl_images[0], uv);\n"+
                "vec3 bbTexel = texture2D(hl_images[1], uv).rgb;\n"+
                "textureColor.r = texture2D(hl_images[2], vec2(bbTexel.r, textureColor.r)).r;\n"+
                "textureColor.g = texture2D(hl_images[2], vec2(bbTexel.g, textureColor.g)).g;\n"+
                "textureColor.b = texture2D(hl_images[2], vec2(bbTexel.b, textureColor.b)).b;\n"+
                "textureColor.r = texture2D(hl_images[3], vec2(textureColor.r, 0.16666)).r;\n"+
                "textureColor.g = texture2D(hl_images[3], vec2(textureColor.g, 0.5)).g;\n"+
                "textureColor.b = texture2D(hl_images[3], vec2(textureColor.b, 0.83333)).b;\n"+
                "gl_FragColor = textureColor;\n"+
                "}\n";

        shader = new ShaderProgram(vs, fs);
        inputA = new TextureInput();
        inputB = new TextureInput();
        inputC = new TextureInput();

        needLoadA = true;
        needLoadB = true;
        needLoadC = true;
    }

    @Override
    public void setParameter(String key, String data) {

    }

    @Override
    protected void applyTime(float time) {
        shader.begin();
        if (needLoadA || needLoadB || needLoadC) {
            if (bitmapA == null) {
                bitmapA = BitmapFactory.decodeResource(VideoEditorApplication.getInstance().getResources(),
                        R.drawable.hudson_background);
            }
            // A successful upload lets the bitmap be recycled and nulled; a failed one leaves it
            // set, so the next frame reuses it.
            if (inputA.loadBitmap(bitmapA, false)) {
                needLoadA = false;
                if (!bitmapA.isRecycled()) {
                    bitmapA.recycle();
                    bitmapA = null;
                }
            }

            if (bitmapB == null) {
                bitmapB = BitmapFactory.decodeResource(VideoEditorApplication.getInstance().getResources(),
                        R.drawable.overlay_map);
            }
            if (inputB.loadBitmap(bitmapB, false)) {
                needLoadB = false;

                if (!bitmapB.isRecycled()) {
                    bitmapB.recycle();
                    bitmapB = null;
                }
            }

            if (bitmapC == null) {
                bitmapC = BitmapFactory.decodeResource(VideoEditorApplication.getInstance()
                        .getResources(), R.drawable.hudson_map);
            }
            if (inputC.loadBitmap(bitmapC, false)) {
                needLoadC = false;
                if (!bitmapC.isRecycled()) {
                    bitmapC.recycle();
                    bitmapC = null;
                }
            }
        }

        shader.setEndTime(endTime);
        shader.setTime(time);
        // inputC goes to index 3, inputB to 2, inputA to 1 and the frame to 0, matching the
        // hl_images indices the shader reads.
        shader.setTexture(3, inputC);
        shader.setTexture(2, inputB);
        shader.setTexture(1, inputA);
        shader.setTexture(0, slots[0]);
        quad.draw();
        shader.end();
    }
}
