/*
 * Distorts one frame with a moving sine wave. Each column's sampling row is flipped and shifted by
 * 0.15·sin(time + 3x), and rows pushed past either edge turn black.
 */
package hl.productor.fxlib.filters;

import hl.productor.fxlib.FxFilterBase;
import hl.productor.fxlib.QuadMesh;
import hl.productor.fxlib.ShaderProgram;

public class WaveEffect extends FxFilterBase {
	QuadMesh quad = new QuadMesh(2.0f, 2.0f);

	ShaderProgram program = null;

	public WaveEffect() {
		// Time enters the sine directly rather than as time/duration, so the wave keeps moving at
		// a fixed rate whatever the clip length.
		program = new ShaderProgram(
				"",
		// fragment
				"void main(){\n"
						+ "float p=float(0.01);"
						+ "float v=sin(time+hlf_texcoord.x*float(3))*float(0.15);\n"
						+ "vec2 uv=vec2(hlf_texcoord.x,(float(1)-hlf_texcoord.y)+v);\n"
						+ "vec4 color=texture2D(hl_images[0],uv);\n"
						+ "if(uv.y>float(1)||uv.y<float(0))color=vec4(0,0,0,1);"
						+ "gl_FragColor=color;\n"
						+ "}\n"
		);

	}
	@Override
	protected void applyTime(float currentTime) {
		program.begin();
		program.setTexture(0, this.slots[0]);
		program.setDuration(this.endTime);
		program.setTime(currentTime);
		quad.draw();
		program.end();
	}

	@Override
	public void setParameter(String name, String v) {
	}

}
