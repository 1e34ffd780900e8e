/*
 * Grades each frame through three images decoded from app drawables. The shader darkens the source
 * by an edge image, remaps each channel through curve rows, maps luma through a gradient row, then
 * blends twice through a soft-light table: once with the gradient result and once with a metal
 * texture. applyTime decodes and uploads the images lazily, retrying on later frames until each
 * upload succeeds, then binds them with the input frame and draws a quad.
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

public class HefeFilter extends FxFilterBase {
    ShaderProgram shader = null;
    QuadMesh quad = null;
    TextureInput inputA = null;
    TextureInput inputB = null;
    TextureInput inputC = null;

    Bitmap bitmapA = null;
    Bitmap bitmapB = null;
    Bitmap bitmapC = null;

    /**
     * Each flag stays true until its TextureInput accepts the bitmap; while any flag is true,
     * applyTime runs the load block.
     */
    boolean needLoadA = true;
    boolean needLoadB = true;
    boolean needLoadC = true;

    public HefeFilter() {
        super();
        activeIndex = 0;
        quad = new QuadMesh(2.0f, 2.0f);
        final String vs=
                "";
        // hl_images[1] serves as two tables: rows with y up to about 0.4961 hold the edge image,
        // sampled at uv.x, and y from 0.5 to 1.0 holds a 2-D table read with a second value on x
        // and the channel on y. The curve rows in hl_images[2] sit at 1/12, 3/12 and 5/12 of its
        // height, and the luma row sits at 9/12.
        final String fs=
                "uniform sampler2D hltex1;\n"+
                "uniform sampler2D hltex2;\n"+
                "void main(){\n"+
                "vec2 uv=vec2(hlf_texcoord.x,hlf_texcoord.y);\n"+
                "vec4 textureColor = vec4(1, 1, 1, 1);\n"+
                "textureColor = texture2D(hl_images[0], uv);\n"+
                "vec3 texel = textureColor.rgb;\n"+
                "vec3 edge = texture2D(hl_images[1], vec2(uv.x,0.4961*uv.y)).rgb;\n"+
                "texel = texel * edge;\n"+
                "texel.r = texture2D(hl_images[2], vec2(texel.r, 0.08333)).r;\n"+
                "texel.g = texture2D(hl_images[2], vec2(texel.g, 0.25)).g;\n"+
                "texel.b = texture2D(hl_images[2], vec2(texel.b, 0.41666)).b;\n"+
                "vec3 luma = vec3(0.30, 0.59, 0.11);\n"+
                "vec3 gradSample = texture2D(hl_images[2], vec2(dot(luma, texel), 0.75)).rgb;\n"+
                "vec3 final = vec3(1.0,1.0,1.0);\n"+
                "final.r = texture2D(hl_images[1], vec2(gradSample.r, 0.5+0.5*texel.r)).r;\n"+
                "final.g = texture2D(hl_images[1], vec2(gradSample.g, 0.5+0.5*texel.g)).g;\n"+
                "final.b = texture2D(hl_images[1], vec2(gradSample.b, 0.5+0.5*texel.b)).b;\n"+
                "vec3 metal = texture2D(hl_images[3], uv).rgb;\n"+
                "vec3 metaled = vec3(1.0,1.0,1.0);\n"+
                "metaled.r = texture2D(hl_images[1], vec2(metal.r, 0.5+0.5*final.r)).r;\n"+
                "metaled.g = texture2D(hl_images[1], vec2(metal.g, 0.5+0.5*final.g)).g;\n"+
                "metaled.b = texture2D(hl_images[1], vec2(metal.b, 0.5+0.5*final.b)).b;\n"+
                "gl_FragColor = vec4(metaled, textureColor.a);\n"+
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
        // Decoding and uploading run after begin(). If one upload fails, the next frame enters
        // this block again and, because each uploaded bitmap was nulled, decodes and uploads all
        // three again.
        if (needLoadA || needLoadB || needLoadC) {
            if (bitmapA == null) {
                bitmapA = BitmapFactory.decodeResource(VideoEditorApplication.getInstance().getResources(),
                        R.drawable.edge_burn_hefe_soft_light);
            }

            // On success the CPU copy is recycled and dropped; on failure it is kept, so the next
            // frame retries without decoding it again.
            if (inputA.loadBitmap(bitmapA, false)) {
                needLoadA = false;
                if (!bitmapA.isRecycled()) {
                    bitmapA.recycle();
                    bitmapA = null;
                }
            }

            if (bitmapB == null) {
                bitmapB = BitmapFactory.decodeResource(VideoEditorApplication.getInstance().getResources(),
                        R.drawable.hefe_map_hefe_gradient_map);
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
                        .getResources(), R.drawable.hefe_metal);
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
        // Index 3 gets the metal image, 2 the gradient map, 1 the edge and soft-light image and 0
        // the frame, the same indices the shader reads from hl_images.
        shader.setTexture(3, inputC);
        shader.setTexture(2, inputB);
        shader.setTexture(1, inputA);
        shader.setTexture(0, slots[0]);
        quad.draw();
        shader.end();
    }
}
