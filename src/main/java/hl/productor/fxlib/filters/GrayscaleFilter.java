/*
 * Turns each frame of the filter input to grayscale: the fragment shader replaces red, green and
 * blue with one weighted luma value and keeps alpha, and applyTime binds slots[0] and draws a quad
 * with it.
 */
package hl.productor.fxlib.filters;

import hl.productor.fxlib.FxFilterBase;
import hl.productor.fxlib.QuadMesh;
import hl.productor.fxlib.ShaderProgram;
import hl.productor.fxlib.TextureInput;

public class GrayscaleFilter extends FxFilterBase {
    ShaderProgram shader = null;
    QuadMesh quad = null;
    TextureInput inputA = null;
    TextureInput inputB = null;

    public GrayscaleFilter() {
        super();
        activeIndex = 0;
        quad = new QuadMesh(2.0f, 2.0f);
        final String vs=
                "";
        // The weights sum to 1.0, so white stays at 1.0, while a pure red pixel (1,0,0) becomes
        // 0.299 in all three channels.
        final String fs=
                "uniform sampler2D hltex1;\n"+
        "uniform sampler2D hltex2;\n"+
        "void main(){\n"+
        "vec2 uv=vec2(hlf_texcoord.x,hlf_texcoord.y);\n"+
        "vec4 color = vec4(1, 1, 1, 1);\n"+
        "vec3 color1;\n"+
        "color = texture2D(hl_images[0], uv);\n"+
        "color1=color.rgb;\n"+
        "float luma = dot(color1, vec3(0.299, 0.587, 0.114));\n"+
        "color.rgb=vec3(luma,luma,luma);\n"+
        "gl_FragColor = color;\n"+
        "}\n";

        shader = new ShaderProgram(vs, fs);
        inputA = new TextureInput();
        inputB = new TextureInput();
    }

    @Override
    public void setParameter(String key, String data) {

    }

    /**
     * The time values and the texture are set between begin and end, before the quad is drawn.
     */
    @Override
    protected void applyTime(float time) {
        shader.begin();
        shader.setEndTime(endTime);
        shader.setTime(time);
        shader.setTexture(0, slots[0]);
        quad.draw();
        shader.end();
    }
}
