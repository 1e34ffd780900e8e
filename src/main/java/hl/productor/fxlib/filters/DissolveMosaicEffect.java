/*
 * Runs a threshold dissolve between two frames, driven by a grey mask image. A pixel shows slot 1
 * once the mask's red value falls below the elapsed fraction time/duration, otherwise slot 0. The
 * mask's brightness pattern therefore sets the order in which pixels switch. The mask is decoded
 * from resources and uploaded lazily in applyTime, with log lines around the load, and its bitmap
 * is recycled once the upload succeeds.
 */
package hl.productor.fxlib.filters;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.funcamerastudio.jalvomex.R;
import com.obsavel.videoeditor.VideoEditorApplication;
import com.obsavel.videoeditor.tool.LogUtil;

import hl.productor.fxlib.FxFilterBase;
import hl.productor.fxlib.QuadMesh;
import hl.productor.fxlib.ShaderProgram;
import hl.productor.fxlib.TextureInput;

public class DissolveMosaicEffect extends FxFilterBase {
	QuadMesh quad = null;
	ShaderProgram program = null;
	TextureInput maskTexture = null;
	Bitmap dissolveBitmap = null;
	boolean needsLoad = true;

	public DissolveMosaicEffect() {
		quad = new QuadMesh(2.0f, 2.0f);
		// Mask coordinates are flipped vertically and squeezed about the centre on the longer
		// axis, so a square mask is not stretched to the target. For a 1920x1080 target the ratio
		// is about 1.78, and muv.y = (muv.y - 0.5) / 1.78 + 0.5 reads only the middle 56% of the
		// mask's height.
		program = new ShaderProgram("",
				//fragment
					"varying vec2 screenPosition;\n"+
				"void main(){\n"
						+ "float t=time;\n"
						+ "t=t/duration;\n"
						+ "vec2 uv1=hlf_texcoord;\n"
						+ "vec2 muv=vec2(uv1.x,1.0-uv1.y);\n"
						+ "float width_divide_height = hl_target_size.x / hl_target_size.y;\n" 
						+ "if(width_divide_height < 1.0){"
						+ "muv.x = (muv.x - 0.5) * width_divide_height + 0.5; \n" 
						+ "}else if(width_divide_height > 1.0){ \n" 
						+ "muv.y = (muv.y - 0.5) / width_divide_height + 0.5; \n" 
						+ "}"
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
		LogUtil.log("DissolveMosaic",
				"DissolveMosaicsEffect OnRender begin!");
		if (needsLoad) {
			if (dissolveBitmap == null) {
				LogUtil.log(
						"DissolveMosaic",
						"DissolveMosaicsEffect load datamap begin!");
				dissolveBitmap = BitmapFactory.decodeResource(VideoEditorApplication.getInstance()
						.getResources(), R.drawable.dissolve_mosaics_pic);
			}
			// While updateFromBitmap fails, needsLoad stays set and the next frame retries with
			// the already decoded bitmap.
			if (maskTexture.updateFromBitmap(dissolveBitmap, false)) {
				LogUtil.log("DissolveMosaic",
						"DissolveMosaicsEffect updateFromBitmap success!");
				needsLoad = false;
				if (!dissolveBitmap.isRecycled()) {
					dissolveBitmap.recycle();
					dissolveBitmap = null;
				}
			}
		}
		program.begin();
		program.setDuration(this.endTime);
		program.setTime(currentTime);
		program.setTexture(0, slots[0]);
		program.setTexture(1, slots[1]);
		// Unit 2 carries the mask read as hl_images[2]. At t = 0 no mask value is below 0, so the
		// first frame shows unchanged.
		program.setTexture(2, maskTexture);
		quad.draw();
		program.end();
	}

	@Override
	public void setParameter(String name, String v) {
	}

}
