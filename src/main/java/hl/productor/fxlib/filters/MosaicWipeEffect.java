/*
 * Wipes from slot 0 to slot 1 in the order set by a mask image. A pixel switches to slot 1 once
 * the mask's red value at its vertically flipped coordinate drops below time/duration. The mask
 * bitmap is decoded on first render, uploaded until updateFromBitmap succeeds, then recycled.
 * Unlike the mosaic dissolve, the mask is stretched to the target with no aspect correction.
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

public class MosaicWipeEffect extends FxFilterBase {
	QuadMesh quad = null;
	ShaderProgram program = null;
	TextureInput maskTexture = null;
	Bitmap mosaicBitmap = null;
	boolean needsLoad = true;

	public MosaicWipeEffect() {
		quad = new QuadMesh(2.0f, 2.0f);
		// muv flips y so the mask is read top-down against uv1. Halfway through, at t = 0.5,
		// pixels whose mask value is below 0.5 already show slot 1.
		program = new ShaderProgram("",
				//fragment
				"void main(){\n"
						+ "float t=time;\n"
						+ "t=t/duration;\n"
						+ "vec2 uv1=hlf_texcoord;\n"
						+ "vec2 muv=vec2(uv1.x,1.0-uv1.y);\n"
						+ "vec4 color1=texture2D(hl_images[0],uv1);\n"
						+ "vec4 color2=texture2D(hl_images[1],uv1);\n"
						+ "float d=texture2D(hl_images[2],muv).x;\n"
						+ "vec4 color=vec4(0,0,0,1);\n"
						+ "if(d<t)\n" + "color=color2;\n"
						+ "else\n" + "color=color1;\n"
						+ "gl_FragColor=color;\n"
						+ "}\n"
		);
		maskTexture = new TextureInput();
	}

	@Override
	protected void applyTime(float currentTime) {
		program.begin();
		if (needsLoad) {
			if (mosaicBitmap == null) {
				mosaicBitmap = BitmapFactory
						.decodeResource(VideoEditorApplication.getInstance().getResources(),
								R.drawable.mosaics_baiyechuang);
			}
			if (maskTexture.updateFromBitmap(mosaicBitmap, false)) {
				needsLoad = false;
				if (!mosaicBitmap.isRecycled()) {
					mosaicBitmap.recycle();
					mosaicBitmap = null;
				}
			}
		}
		program.begin();
		program.setDuration(this.endTime);
		program.setTime(currentTime);
		program.setTexture(0, slots[0]);
		program.setTexture(1, slots[1]);
		program.setTexture(2, maskTexture);
		quad.draw();
		program.end();
	}

	@Override
	public void setParameter(String name, String v) {
	}

}
