/*
 * Grades a single frame through one lookup image that holds several curves. The shader passes each
 * channel through a first curve and applies a fixed saturation matrix. It then blends toward a
 * second curve near the centre, runs a third curve, mixes half-and-half with a curve indexed by
 * luminance, and finishes with a fifth curve. The lookup bitmap is decoded from resources and
 * uploaded during rendering until an upload succeeds. After that the bitmap is recycled and the
 * needsLoad flag stops further loads.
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

public class BrannanEffect extends FxFilterBase {
	ShaderProgram program = null;
	QuadMesh quad = null;
	TextureInput lookupTexture = null;
	Bitmap brannanBitmap = null;
	boolean needsLoad = true;

	public BrannanEffect() {
		activeIndex = 0;
		this.quad = new QuadMesh(2.0F, 2.0F);

		// Every curve lookup samples hl_images[1] at a fixed row, y = 0.1, 0.3, 0.5, 0.7 or 0.9,
		// the centres of five equal horizontal bands, with x set to a channel value in 0..1. d is
		// the squared distance from the centre in -1..1 coordinates, so smoothstep(0.0, 1.0, d) is
		// 0 at the centre, where the row-0.3 curve wins, and 1 from the inscribed circle outward,
		// where the colour is kept. The output keeps the source alpha.
		this.program = new ShaderProgram("", 
			"uniform sampler2D hltex1;\n"
			+ "uniform sampler2D hltex2;\n"
			+ "mat3 saturateMatrix = mat3(\n"
    		+"1.105150,\n"
		    +"-0.044850,\n"
		    +"-0.046000,\n"
		    +"-0.088050,\n"
		    +"1.061950,\n"
		    +"-0.089200,\n"
		    +"-0.017100,\n"
		    +"-0.017100,\n"
		    +"1.132900);\n"
		    +" \n"
		    +"vec3 luma = vec3(0.3, 0.59, 0.11);\n"
			+"\n"
			+"void main(){\n"
			+"vec2 uv=vec2(hlf_texcoord.x,hlf_texcoord.y);\n"
		    +"vec4 textureColor = vec4(1, 1, 1, 1);\n"
		    +"textureColor = texture2D(hl_images[0], uv);\n"
		    +"vec3 texel = textureColor.rgb;\n"
		    + "vec2 lookup;\n"
		    +"lookup.y = 0.1;\n"
		    +"lookup.x = texel.r;\n"
		    +"texel.r = texture2D(hl_images[1], lookup).r;\n"
		    +"lookup.x = texel.g;\n"
		    +"texel.g = texture2D(hl_images[1], lookup).g;\n"
		    +"lookup.x = texel.b;\n"
		    +"texel.b = texture2D(hl_images[1], lookup).b;\n"
		    +"texel = saturateMatrix * texel;\n"
		    +"\n"
		    +"vec2 tc = (2.0 * uv) - 1.0;\n"
		    +"float d = dot(tc, tc);\n"
		    +"vec3 sampled= vec3(1.0, 1.0, 1.0);\n"
		    +"lookup.y = 0.3;\n"
		    +"lookup.x = texel.r;\n"
		    +"sampled.r = texture2D(hl_images[1], lookup).r;\n"
		    +"lookup.x = texel.g;\n"
		    +"sampled.g = texture2D(hl_images[1], lookup).g;\n"
		    +"lookup.x = texel.b;\n"
		    +"sampled.b = texture2D(hl_images[1], lookup).b;\n"
		    +"float value = smoothstep(0.0, 1.0, d);\n"
		    +"texel = mix(sampled, texel, value);\n"
		    +"\n"
		    + "lookup.x = texel.r;\n"
		    +"lookup.y = 0.5;\n"
		    +"texel.r = texture2D(hl_images[1], lookup).r;\n"
		    +"lookup.x = texel.g;\n"
		    +"texel.g = texture2D(hl_images[1], lookup).g;\n"
		    + "lookup.x = texel.b;\n"
		    +"texel.b = texture2D(hl_images[1], lookup).b;\n"
		    +"\n"
		    + "lookup.x = dot(texel, luma);\n"
		    + "lookup.y = 0.7;\n"
		    + "texel.r = mix(texture2D(hl_images[1], lookup).r, texel.r, 0.5);\n"
		    +"texel.g = mix(texture2D(hl_images[1], lookup).g, texel.g, 0.5);\n"
		    +"texel.b = mix(texture2D(hl_images[1], lookup).b, texel.b, 0.5);\n"
		    +"\n"
		    + "lookup.x = texel.r;\n"
		    +"lookup.y = 0.9;\n"
		    +"texel.r = texture2D(hl_images[1], lookup).r;\n"
		    + "lookup.x = texel.g;\n"
		    +"texel.g = texture2D(hl_images[1], lookup).g;\n"
		    +"lookup.x = texel.b;\n"
		    + "texel.b = texture2D(hl_images[1], lookup).b;\n"
			+"gl_FragColor = vec4(texel, textureColor.a);\n"
			+"}\n");
		this.lookupTexture = new TextureInput();
		this.needsLoad = true;
	}
	@Override
	protected void applyTime(float currentTime) {
		program.begin();
		// The upload is retried every frame until updateFromBitmap returns true. A decoded bitmap
		// is kept between attempts, so the resource is decoded only once.
		if (needsLoad)
        {
			if (brannanBitmap == null)
			{
				brannanBitmap = BitmapFactory.decodeResource(VideoEditorApplication.getInstance().getResources(), R.drawable.brannan_process_brannan_blowout_contrast_luma_screen);
			}
			if (lookupTexture.updateFromBitmap(brannanBitmap, false))
			{
				needsLoad = false;
				// After a successful upload the CPU copy is no longer needed. Recycling and
				// nulling it frees that memory, and needsLoad stays false, so the null field is
				// never read again.
				if (!brannanBitmap.isRecycled())
				{
					brannanBitmap.recycle();
					brannanBitmap = null;
				}
			}
        }
		program.setDuration(this.endTime);
		program.setTime(currentTime);
		// Unit 1 must hold the lookup image and unit 0 the frame, matching hl_images[1] and
		// hl_images[0] in the shader.
		program.setTexture(1, lookupTexture);
		program.setTexture(0, slots[0]);	
		quad.draw();
		program.end();
	}

	@Override
	public void setParameter(String name, String value) {
	}
}
