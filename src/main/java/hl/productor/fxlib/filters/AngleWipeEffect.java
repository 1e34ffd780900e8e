/*
 * Draws an angular wipe between two input frames on a full-screen quad. The fragment shader
 * measures each pixel's angle around the frame centre, maps it to 0..1 and compares it with the
 * elapsed fraction time/duration. That comparison picks the second frame, the first frame, or a
 * thin blended band between them. applyTime binds the program, pushes duration, current time, both
 * slot textures and the render aspect ratio, draws, then unbinds, so every uniform is set between
 * begin and end.
 */
package hl.productor.fxlib.filters;

import android.graphics.Bitmap;

import hl.productor.fxlib.FxFilterBase;
import hl.productor.fxlib.QuadMesh;
import hl.productor.fxlib.RenderContext;
import hl.productor.fxlib.ShaderProgram;
import hl.productor.fxlib.TextureInput;

public class AngleWipeEffect extends FxFilterBase{
	QuadMesh quad = null;
	ShaderProgram program = null;
	TextureInput texture = null;
	Bitmap bitmap = null;
	boolean needsLoad = true;
	public AngleWipeEffect(){
		// The vertex shader writes hlv_position straight to gl_Position, so this 2 by 2 size is in
		// clip-space units.
		quad = new QuadMesh(2.0f, 2.0f);		
		// The angle band is scaled by 144, so only pixels whose normalised angle lies within 1/144
		// below time/duration are blended. For example, at a fade of 0.5 an angle of 0.497 gives
		// (0.497 + 0.00694 - 0.5) * 144 ≈ 0.57, a mix of both frames, while smaller angles show
		// slot 1 and larger ones show slot 0.
		program = new ShaderProgram(
				//vertex shader
				"void main(){\n"+
				"vec4 pos=vec4(hlv_position.xyz,1);\n"+
				"pos.z*=0.001;\n"+
				"float uvx=hlv_texcoord.x*target_fix.x;\n"+
				"float uvy=hlv_texcoord.y*target_fix.y;\n"+
				"gl_Position=pos;\n"+
				"hlf_texcoord=vec2(uvx,uvy);\n"+
				"}\n",
				//fragment shader
				"uniform float aspect;"
				+"void main(){\n"
				+"    vec2 uv = hlf_texcoord;\n"
				+"    //用位移后的纹理坐标计算相应的角度\n"
				+"    vec2 tex = uv;\n"
				+"    tex = tex - 0.5;\n"
				+"    if(aspect < 1.0)\n"
				+"        tex.x = tex.x * aspect;\n"
				+"    else\n"
				+"        tex.y = tex.y / aspect;\n"
				+"    //对角度进行变换，旋转180度\n"
				+"    tex.x = tex.x * cos(3.14159) - tex.y * sin(3.14159);\n"
				+"    tex.y = tex.x * sin(3.14159) + tex.y * cos(3.14159);\n"
				+"    //计算相应的角度\n"
				+"    float pix_angle = atan(tex.x, tex.y);\n"
				+"    //将角度-pi~pi映射到0~1\n"
				+"    float normal_angle = (pix_angle + 3.14159 ) / (2.0 * 3.14159);\n"
				+"    //渐变偏移量\n"
				+"    float fade_offset = time / duration;\n"
				+"    //effect\n"
				+"    float effect_start = normal_angle + 1.0 / 144.0 - fade_offset;\n"
				+"    //effect scale\n"
				+"    effect_start = effect_start * 144.0;\n"
				+"    //hl_images[0], hl_iamges[1] sample\n"
				+"    vec4 color1 = texture2D(hl_images[0], uv);\n"
				+"    vec4 color2 = texture2D(hl_images[1], uv);\n"
				+"    vec4 color = vec4(1.0, 1.0, 1.0, 1.0);\n"
				+"    if(effect_start <= 0.0)\n"
				+"        color = color2;\n"
				+"    else if(effect_start >= 1.0)\n"
				+"        color = color1;\n"
				+"    else\n"
				+"        color = mix(color2, color1, effect_start);\n"
				+"    gl_FragColor = color;\n"
				+"}\n"		
		);
		texture = new TextureInput();
	}
	@Override
	protected void applyTime(float currentTime) {
		program.begin();
		// endTime is the duration, so time/duration reaches 1 when currentTime equals endTime and
		// almost all pixels show slot 1.
		program.setDuration(this.endTime);
		program.setTime(currentTime);
        // Slot 0 shows where the sweep has not yet arrived and slot 1 where it has.
        program.setTexture(0, slots[0]);  
        program.setTexture(1, slots[1]);  
        // The shader uses aspect to shrink the longer axis of the centred coordinates, so angles
        // are measured on a square rather than on stretched texture space.
        program.setUniform1f("aspect", RenderContext.aspectRatio);
		quad.draw();
		program.end();
	}

	@Override
	public void setParameter(String name, String value) {
	}
}
