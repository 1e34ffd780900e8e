/*
 * Tints each frame of the filter input toward blue: the fragment shader scales the source colour
 * to 80% and adds a fixed colour divided by three. applyTime binds the input from slots[0], sets
 * the shader's time values and draws a quad.
 */
package hl.productor.fxlib.filters;

import hl.productor.fxlib.FxFilterBase;
import hl.productor.fxlib.QuadMesh;
import hl.productor.fxlib.ShaderProgram;
import hl.productor.fxlib.TextureInput;

public class BlueTintFilter extends FxFilterBase {
    ShaderProgram shader = null;
    QuadMesh quad = null;
    TextureInput inputA = null;
    TextureInput inputB = null;


    public BlueTintFilter() {
        super();
        activeIndex = 0;
        quad = new QuadMesh(2.0f, 2.0f);
        final String vs=
                "";
        // Worked red channel: a source red of 0.5 gives 0.5*0.8 + (136/255)/3 ≈ 0.4 + 0.178 =
        // 0.578.
        final String fs=
                "void main(){\n"+
                        "\tvec2 uv=vec2(hlf_texcoord.x,hlf_texcoord.y);\n"+
                        "\tvec4 originColor = texture2D(hl_images[0], uv);\n"+
                        "\tvec4 to_add = vec4(136.0, 177.0, 255.0, 255.0);\n"+
                        "\tto_add = to_add / 255.0;\n"+
                        "\tgl_FragColor = originColor * 0.8 + to_add / 3.0;\n"+
                        "}\n";
        shader = new ShaderProgram(vs, fs);
        inputA = new TextureInput();
        inputB = new TextureInput();
    }

    @Override
    public void setParameter(String key, String data) {

    }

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
