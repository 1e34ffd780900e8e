/*
 * Applies per-channel curves and then a radial vignette to each input frame, using two images
 * decoded from drawables. applyTime uploads the images on the first frames, until each upload
 * succeeds. It then binds the curve image at index 1, the vignette image at index 2 and the frame
 * at index 0, and draws a quad.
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

public class LomoFilter extends FxFilterBase {
    ShaderProgram shader = null;
    QuadMesh quad = null;
    TextureInput inputA = null;
    TextureInput inputB = null;

    /**
     * bitmapC and needLoadC feed inputB, while bitmapA and needLoadA feed inputA.
     */
    Bitmap bitmapA = null;
    Bitmap bitmapC = null;

    boolean needLoadA = true;
    boolean needLoadC = true;


    public LomoFilter() {
        super();
        activeIndex = 0;
        quad = new QuadMesh(2.0f, 2.0f);
        final String vs=
                "";
        // The curve rows sit at 1/6, 1/2 and about 5/6 of the height of hl_images[1]. tc maps uv
        // from 0..1 to -1..1, so d, the squared distance from the centre, is 0 at the middle, 1 at
        // each edge midpoint and 2 at the corners. The vignette image is then read with d on x and
        // the curved channel on y.
        final String fs=
                "uniform sampler2D hltex1;\n"+
                "uniform sampler2D hltex2;\n"+
                "void main(){\n"+
                "vec2 uv=vec2(hlf_texcoord.x,hlf_texcoord.y);\n"+
                "vec4 textureColor = vec4(1, 1, 1, 1);\n"+
                "textureColor = texture2D(hl_images[0], uv);\n"+
                "textureColor.r = texture2D(hl_images[1], vec2(textureColor.r, 0.16666)).r;\n"+
                "textureColor.g = texture2D(hl_images[1], vec2(textureColor.g, 0.5)).g;\n"+
                "textureColor.b = texture2D(hl_images[1], vec2(textureColor.b, 0.8333)).b;\n"+
                "vec2 tc = (2.0 * uv) - 1.0;\n"+
                "float d = dot(tc, tc);\n"+
                "vec2 lookup = vec2(d, textureColor.r);\n"+
                "textureColor.r = texture2D(hl_images[2], lookup).r;\n"+
                "lookup.y = textureColor.g;\n"+
                "textureColor.g = texture2D(hl_images[2], lookup).g;\n"+
                "lookup.y = textureColor.b;\n"+
                "textureColor.b = texture2D(hl_images[2], lookup).b;\n"+
                "gl_FragColor = textureColor;\n"+
                "}\n";

        shader = new ShaderProgram(vs, fs);
        inputA = new TextureInput();
        inputB = new TextureInput();

        needLoadA = true;
        needLoadC = true;
    }

    @Override
    public void setParameter(String key, String data) {

    }

    @Override
    protected void applyTime(float time) {
        shader.begin();
        // Any unset flag runs the whole block again, so an image already uploaded is decoded and
        // uploaded again if the other one failed; a bitmap whose upload failed is kept for the
        // retry.
        if (needLoadA || needLoadC) {
            if (bitmapA == null) {
                bitmapA = BitmapFactory.decodeResource(VideoEditorApplication.getInstance().getResources(),
                        R.drawable.lomo_map);
            }

            if (inputA.loadBitmap(bitmapA, false)) {
                needLoadA = false;
                if (!bitmapA.isRecycled()) {
                    bitmapA.recycle();
                    bitmapA = null;
                }
            }

            if (bitmapC == null) {
                bitmapC = BitmapFactory.decodeResource(VideoEditorApplication.getInstance().getResources(),
                        R.drawable.vignette_map);
            }

            if (inputB.loadBitmap(bitmapC, false)) {
                needLoadC = false;
                if (!bitmapC.isRecycled()) {
                    bitmapC.recycle();
                    bitmapC = null;
                }
            }
        }

        shader.setEndTime(endTime);
        shader.setTime(time);
        shader.setTexture(2, inputB);
        shader.setTexture(1, inputA);
        shader.setTexture(0, slots[0]);
        quad.draw();
        shader.end();
    }
}
