/*
 * Covers a rectangular region of one frame, given in view pixels, with a vertical gradient between
 * the frame's colours on the region's top and bottom edges, and discards every fragment outside
 * it. Rectangle size, view size, start time and an optional motion path arrive as strings through
 * setParameter, which stores them in the shared params object. applyTime picks the path segment
 * covering the clip time and moves the rectangle's top-left corner to it. It then converts y from
 * top-down to bottom-up before uploading the uniforms.
 */
package hl.productor.fxlib.filters;

import android.text.TextUtils;

import hl.productor.fxlib.FxFilterBase;
import hl.productor.fxlib.QuadMesh;
import hl.productor.fxlib.ShaderProgram;
import hl.productor.fxlib.TextureInput;

public class MosaicEffect extends FxFilterBase {
	ShaderProgram program = null;
	QuadMesh quad = null;
	TextureInput firstTexture = null;
	TextureInput secondTexture = null;

	private com.obsavel.videoeditor.tool.MosaicEffect params = new com.obsavel.videoeditor.tool.MosaicEffect();
	boolean paramsChanged = false;

	public MosaicEffect() {
		activeIndex = 0;
		this.quad = new QuadMesh(2.0F, 2.0F);
		
		// Inside the box the colour is a linear blend of the frame sampled on the box's top and
		// bottom edges at the same x. For example, with the bottom at y 100 and height 50, a pixel
		// at y 125 gets bottom + 0.5 * (top - bottom).
		this.program = new ShaderProgram("", "uniform vec2 size;\nuniform vec2 view_size;\nuniform vec2 matermark_topleft;\nuniform vec2 matermark_topright;\nuniform vec2 matermark_bottomleft;\n"
									+ "void main(){\n"
									+ "vec2 uv=vec2(hlf_texcoord.x,hlf_texcoord.y);\n"
									+ "vec4 originColor = texture2D(hl_images[0], uv);\n"
									+ "gl_FragColor = originColor;\n"
									+ "vec2 pixel;\n"
									+ "pixel.x = hlf_texcoord.x*view_size.x;\n"
									+ "pixel.y = hlf_texcoord.y*view_size.y;\n"
									+ "if(pixel.x >= matermark_topleft.x && pixel.x <= matermark_topright.x && pixel.y >= matermark_bottomleft.y && pixel.y <= matermark_topleft.y){\n"
									+ "vec2 top_texcood;\n"
									+ "top_texcood.x = hlf_texcoord.x;\n"
									+ "top_texcood.y = matermark_topleft.y/view_size.y;\n"
									+ "vec4 top_value =  texture2D(hl_images[0], top_texcood);\n"
									+ "vec2 bottom_texcood;\n"
									+ "bottom_texcood.x = hlf_texcoord.x;\n"
									+ "bottom_texcood.y = matermark_topleft.y/view_size.y - size.y/view_size.y;\n"
									+ "vec4 bottom_value =  texture2D(hl_images[0], bottom_texcood);\n"
									+ "vec4 value= bottom_value + (pixel.y - matermark_bottomleft.y)*(top_value - bottom_value)/size.y;\n"
									+ "gl_FragColor = value;\n"
									+ "}\n"
									+ "else{"
									+ "discard;"
									+ "}\n"
									+ "}\n");
		this.firstTexture = new TextureInput();
		this.secondTexture = new TextureInput();
	}

	@Override
	protected void applyTime(float currentTime) {
		program.begin();
		program.setDuration(endTime);
		// The path is searched by absolute time, the effect's start time plus the local
		// currentTime. Only the x and y at indexes 2 and 3 are applied, and with no path the last
		// set corner stays.
		float[] segmentParams = findMoveSegment(params.getStartTime() + currentTime);
		if( segmentParams!=null){
			params.mosaicTopleftX = segmentParams[2];
			params.mosaicTopleftY = segmentParams[3];
		}
		// The shader tests pixel.y against these values, so y is converted with viewHeight - y.
		// For example, a 1080-high view with top-left y 200 and height 100 gives a top edge at 880
		// and a bottom edge at 780.
		program.setUniform2f("matermark_topleft", params.mosaicTopleftX, params.viewHeight - params.mosaicTopleftY);
		program.setUniform2f("matermark_topright", params.mosaicTopleftX + params.mosaicWidth, params.viewHeight - params.mosaicTopleftY);
		program.setUniform2f("matermark_bottomleft", params.mosaicTopleftX, params.viewHeight - params.mosaicTopleftY - params.mosaicHeight);
		program.setUniform2f("view_size", params.viewWidth, params.viewHeight);
		program.setUniform2f("size", params.mosaicWidth, params.mosaicHeight);
		program.setTime(currentTime);
		program.setTexture(0, slots[0]);		
		quad.draw();
		program.end();
	}
	
	// Each segment holds {start, end, topleftX, topleftY}; returns the one covering the given time.
	private float[] findMoveSegment(float time) {
		if( params.mosaicMoveArr != null) {
			int length = params.mosaicMoveArr.length;
			if (length > 0) {
				float MoveStaTime;
				float[] segmentParams = params.mosaicMoveArr[0];		
				// Times at or before the first segment's start clamp to the first segment, and
				// times at or past the last segment's end clamp to the last, so the corner holds
				// still outside the path.
				if (time <= segmentParams[0]) {				
					return segmentParams;
				}					
				MoveStaTime = segmentParams[0];
				segmentParams = params.mosaicMoveArr[length - 1];		
				if (time >= segmentParams[1]) {				
					return segmentParams;
				}
				
				// Between those bounds the first segment whose end lies after the time is
				// returned. With {0,2,..} and {2,5,..}, time 3 fails the first test (3 < 2) and
				// matches the second.
				for (float[] s : params.mosaicMoveArr) {
					if( time >= MoveStaTime && time < s[1]){
						return s;
					}
				}
			}
		}
		// Null means no path is set or it is empty, and the caller keeps the current corner.
		return null;
	}

	@Override
	public void setParameter(String name, String value) {
		// Names are matched without regard to case, and unknown names are ignored. Numeric
		// branches parse with Float.parseFloat, which throws NumberFormatException on text that is
		// not a number.
		if( name.equalsIgnoreCase("mosaicWidth") ){
			if( params.mosaicWidth != Float.parseFloat(value ) ){
				params.mosaicWidth = Float.parseFloat(value );
				paramsChanged = true;
			}
		}
		else if( name.equalsIgnoreCase("mosaicHeight") ){
			if( params.mosaicHeight != Float.parseFloat(value ) ){
				params.mosaicHeight = Float.parseFloat(value );
				paramsChanged = true;
			}
		}
		else if( name.equalsIgnoreCase("mosaicOriginWidth") ){
			if( params.mosaicOriginWidth != Float.parseFloat(value ) ){
				params.mosaicOriginWidth = Float.parseFloat(value );
				paramsChanged = true;
			}
		}
		else if( name.equalsIgnoreCase("mosaicOriginHeight") ){
			if( params.mosaicOriginHeight != Float.parseFloat(value ) ){
				params.mosaicOriginHeight = Float.parseFloat(value );
				paramsChanged = true;
			}
		}
		else if( name.equalsIgnoreCase("mosaicTopleftX") ){
			if( params.mosaicTopleftX != Float.parseFloat(value ) ){
				params.mosaicTopleftX = Float.parseFloat(value );
				paramsChanged = true;
			}
		}
		else if( name.equalsIgnoreCase("mosaicTopleftY") ){
			if( params.mosaicTopleftY != Float.parseFloat(value ) ){
				params.mosaicTopleftY = Float.parseFloat(value );
				paramsChanged = true;
			}
		}
		else if( name.equalsIgnoreCase("viewWidth") ){
			if( params.viewWidth != Float.parseFloat(value ) ){
				params.viewWidth = Float.parseFloat(value );
				paramsChanged = true;
			}
		}
		else if( name.equalsIgnoreCase("viewHeight") ){
			if( params.viewHeight != Float.parseFloat(value ) ){
				params.viewHeight = Float.parseFloat(value );
				paramsChanged = true;
			}
		}	
		else if( name.equalsIgnoreCase("startTime") ){
			if( params.getEndTime() != Float.parseFloat(value ) ){
				params.setStartTime( Float.parseFloat(value ) );
				paramsChanged = true;
			}
		}
		else if( name.equalsIgnoreCase("endTime") ){
			if( params.getEndTime() != Float.parseFloat(value ) ){
				params.setEndTime( Float.parseFloat(value ) );
				paramsChanged = true;
			}
		}
		else if( name.equalsIgnoreCase("mosaicMoveStr") ){
			// A null stored string always counts as a change, and a null or empty value clears the
			// path.
			if( params.mosaicMoveStr == null || !params.mosaicMoveStr.equals(value) ){
				params.mosaicMoveStr = value;
				if(TextUtils.isEmpty(params.mosaicMoveStr)){
					params.mosaicMoveArr = null;
				}
				else{
					// Segments are separated by ',' and their values by '_'
					String[] tmparrstr = params.mosaicMoveStr.split(",");
					// Each segment is padded to four floats, so missing '_' parts become 0.
					// "0_2_10_20,2_5_40_60" yields {0,2,10,20} and {2,5,40,60}. More than four
					// parts throws ArrayIndexOutOfBoundsException.
					params.mosaicMoveArr = new float[tmparrstr.length][4];
					for (int i = 0; i < tmparrstr.length; i++) {
						String[] tmppoi = tmparrstr[i].split("_");
						float tmpValus[] = { 0.0f, 0.0f, 0.0f, 0.0f };
						for (int j = 0; j < tmppoi.length; j++) {
							tmpValus[j] = Float.parseFloat(tmppoi[j]);
						}
						params.mosaicMoveArr[i] = tmpValus;
					}
				}
				paramsChanged = true;
	       }
		}
		
	}
}
