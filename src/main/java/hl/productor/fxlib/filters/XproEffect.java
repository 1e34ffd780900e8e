/*
 * Grades a single frame with two lookup images. A vignette map, indexed by squared distance from
 * the centre and each channel value, adjusts channels by position. A colour map then remaps each
 * channel through its own horizontal band. Both bitmaps are decoded and uploaded lazily in
 * applyTime. While either flag is set, both bitmaps are decoded if absent and both uploads are
 * attempted each frame.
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

public class XproEffect extends FxFilterBase {
	ShaderProgram program = null;
	QuadMesh quad = null;
	TextureInput mapTexture = null;
	TextureInput vignetteTexture = null;
	Bitmap mapBitmap = null;
	Bitmap vignetteBitmap = null;
	boolean needsMap = true;
	boolean needsVignette = true;

	public XproEffect() {
		activeIndex = 0;
		this.quad = new QuadMesh(2.0F, 2.0F);

		// d runs from 0 at the centre to 1 at the edge midpoints, so the vignette lookup's x grows
		// outward while its y is the channel value. The colour map is then read at y = 0.16666,
		// 0.5 and 0.83333, the centres of three equal bands for red, green and blue.
		this.program = new ShaderProgram("", 
			"uniform sampler2D hltex1;\n"
			+ "uniform sampler2D hltex2;\n"
			+ "void main(){\n"
			+ "vec2 uv=vec2(hlf_texcoord.x,hlf_texcoord.y);\n"
			+ "vec4 textureColor = vec4(1, 1, 1, 1);\n"
			+ "textureColor = texture2D(hl_images[0], uv);\n"
			+ "vec2 tc = (2.0 * uv) - 1.0;\n"
			+ "float d = dot(tc, tc);\n"
			+ "vec2 lookup = vec2(d, textureColor.r);\n"
			+ "textureColor.r = texture2D(hl_images[2], lookup).r;\n"
			+ "lookup.y = textureColor.g;\n"
			+ "textureColor.g = texture2D(hl_images[2], lookup).g;\n"
			+ "lookup.y = textureColor.b;\n"
    		+ "textureColor.b = texture2D(hl_images[2], lookup).b;\n"
    		+ "vec2 red = vec2(textureColor.r, 0.16666);\n"
		    + "vec2 green = vec2(textureColor.g, 0.5);\n"
		    + "vec2 blue = vec2(textureColor.b, .83333);\n"
		    + "textureColor.r = texture2D(hl_images[1], red).r;\n"
		    + "textureColor.g = texture2D(hl_images[1], green).g;\n"
		    + "textureColor.b = texture2D(hl_images[1], blue).b;\n"
			+ "gl_FragColor = textureColor;\n"
			+ "}\n");
		this.mapTexture = new TextureInput();
		this.vignetteTexture = new TextureInput();
		this.needsMap = true;
		this.needsVignette = true;
	}
	@Override
	protected void applyTime(float currentTime) {
		program.begin();
		if (needsMap || needsVignette)
        {
			if (mapBitmap == null)
			{
				mapBitmap = BitmapFactory.decodeResource(VideoEditorApplication.getInstance().getResources(), R.drawable.xpro_map);
			}
			// Each successful upload clears its own flag and recycles its bitmap, freeing the
			// decoded pixels.
			if (mapTexture.updateFromBitmap(mapBitmap, false))
			{
				needsMap = false;
				if (!mapBitmap.isRecycled())
				{
					mapBitmap.recycle();
					mapBitmap = null;
				}
			}
			
			if (vignetteBitmap == null)
			{
				vignetteBitmap = BitmapFactory.decodeResource(VideoEditorApplication.getInstance().getResources(), R.drawable.vignette_map);
			}
        	if (vignetteTexture.updateFromBitmap(vignetteBitmap, false))
	        {
	        	needsVignette = false;
	        	if (!vignetteBitmap.isRecycled())
	            {
	        		vignetteBitmap.recycle();
	        		vignetteBitmap = null;
	            }
	        }
        }
		program.setDuration(this.endTime);	
		program.setTime(currentTime);
		// Unit numbers must match the shader: 0 is the frame, 1 the colour map and 2 the vignette
		// map.
		program.setTexture(2, vignetteTexture);
		program.setTexture(1, mapTexture);
		program.setTexture(0, slots[0]);	
		quad.draw();
		program.end();
	}

	@Override
	public void setParameter(String name, String value) {
	}
}
