/*
 * Remaps each colour channel of the input frame through one lookup image decoded from a drawable
 * and keeps alpha. applyTime uploads the image on the first frame whose upload succeeds. It then
 * binds the image at index 1 and the frame at index 0 and draws a quad.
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

public class KelvinFilter extends FxFilterBase {
    ShaderProgram shader = null;
    QuadMesh quad = null;
    TextureInput inputA = null;
    Bitmap bitmapA = null;
    boolean needLoadA = true;


    public KelvinFilter() {
        super();
        activeIndex = 0;
        quad = new QuadMesh(2.0f, 2.0f);
        final String vs=
                "";
        // All three lookups read the row at y = 0.5, each taking its own channel: a source red of
        // 0.25 becomes the red value of the map at x = 0.25.
        final String fs=
                "uniform sampler2D hltex1;\n"+
                "uniform sampler2D hltex2;\n"+
                "void main(){\n"+
                "vec2 uv=vec2(hlf_texcoord.x,hlf_texcoord.y);\n"+
                "vec4 textureColor = vec4(1, 1, 1, 1);\n"+
                "textureColor = texture2D(hl_images[0], uv);\n"+
                "vec2 lookup;\n"+
                "lookup.y = 0.5;\n"+
                "lookup.x = textureColor.r;\n"+
                "float rValue = texture2D(hl_images[1], lookup).r;\n"+
                "lookup.x = textureColor.g;\n"+
                "float gValue = texture2D(hl_images[1], lookup).g;\n"+
                "lookup.x = textureColor.b;\n"+
                "float bValue = texture2D(hl_images[1], lookup).b;\n"+
                "gl_FragColor = vec4(rValue, gValue, bValue, textureColor.a);\n"+
                "}\n";

        shader = new ShaderProgram(vs, fs);
        inputA = new TextureInput();
        needLoadA = true;
    }

    @Override
    public void setParameter(String key, String data) {

    }

    @Override
    protected void applyTime(float time) {
        shader.begin();
        // Decoding waits for applyTime, so the upload runs after begin(). When loadBitmap fails,
        // the bitmap is kept and the upload is retried on the next frame; on success the bitmap is
        // recycled and this block is skipped from then on.
        if (needLoadA) {
            if (bitmapA == null) {
                bitmapA = BitmapFactory.decodeResource(VideoEditorApplication.getInstance().getResources(),
                        R.drawable.kelvin_map);
            }
            if (inputA.loadBitmap(bitmapA, false)) {
                needLoadA = false;
                if (!bitmapA.isRecycled()) {
                    bitmapA.recycle();
                    bitmapA = null;
                }
            }
        }

        shader.setEndTime(endTime);
        shader.setTime(time);
        shader.setTexture(1, inputA);
        shader.setTexture(0, slots[0]);
        quad.draw();
        shader.end();
    }
}
